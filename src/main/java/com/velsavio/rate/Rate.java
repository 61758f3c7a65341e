/*
 * Forwards activity start and stop to native code, and reports app identity and network state on
 * request. init registers two framework listeners. Each lifecycle callback queues its native call
 * on the Main threading context rather than calling it inline.
 */
package com.velsavio.rate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class Rate {
	/**
	 * Nothing is forwarded to native code until this has run.
	 */
	public static void init() {
		regiterSessionStart();
		registerSessionStop();
	}

	private static void regiterSessionStart() {
		AbstractActivityListener rateAAL = new AbstractActivityListener() {
			@Override
			public void onStart() {
				Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
					public void run() {
						sessionStarted();
					}
				});
			}
		};

		Velsavio.addListener(rateAAL);
	}

	private static native void sessionStarted();

	private static void registerSessionStop() {
		AbstractActivityListener rateAAL = new AbstractActivityListener() {
			@Override
			public void onStop() {
				Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
					public void run() {
						sessionStopped();
					}
				});
			}
		};

		Velsavio.addListener(rateAAL);
	}

	private static native void sessionStopped();
	
	/**
	 * Returns an empty string when the package lookup fails, after printing the stack trace.
	 */
	public static String getVersionName() {
		String versionName = "";
        try {
            versionName = Velsavio.getActivity().getPackageManager().getPackageInfo(Velsavio.getActivity().getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionName;
	}
	
	public static String getAppId() {
		return	Velsavio.getActivity().getPackageName();
	}
	
	/**
	 * Returns false when there is no active network, and true both while a connection is being set
	 * up and once it is connected.
	 */
	public static boolean internetConnectionStatus() {
		final ConnectivityManager cm = (ConnectivityManager) Velsavio.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni == null ? false : ni.isConnectedOrConnecting();
	}
}
