/*
 * Keeps the host activity for the framework and relays activity events to registered listeners.
 * Setup stores the activity and registers this object as the framework's facilitator. After that,
 * getActivity, queueEvent and the progress dialog methods all work through that stored activity.
 * onStart, onStop and onRequestPermissionsResult each pass the call to every listener in the order
 * the listeners were added.
 */
package com.alterix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.velsavio.framework.ActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioFacilitator;
import com.velsavio.framework.ThreadingContext;

import java.util.LinkedHashSet;



/**
 * Singleton facilitator that gives the Velsavio framework the host activity and relays its start,
 * stop and permission results to the registered listeners.
 */
public class GameActivity implements VelsavioFacilitator
{

    /**
     * A linked set keeps registration order for the relays below. Adding the same listener twice
     * changes nothing and returns false.
     */
    private LinkedHashSet<ActivityListener> activityListeners = new LinkedHashSet<ActivityListener>();
	private Activity m_mainActivity = null;
    private static boolean m_isShowProgressDialog = false;
    private ProgressDialog m_dialog = null;

    private static GameActivity s_instance = null;


    /**
     * Creates the single instance on the first call, and every later call returns that same
     * object.
     */
    public static GameActivity GetInstance()
    {
        if (s_instance == null) {
            s_instance = new GameActivity();
        }
        return s_instance;
    }

	/**
	 * Must run before ShowProgressDialog or queueEvent, because both dereference m_mainActivity
	 * and would throw a NullPointerException while it is still null.
	 */
	public void Setup(Activity mainActivity)
	{
        Log.d("Unity", "Setup11");
        Velsavio.setFacilitator(this);
        m_mainActivity = mainActivity;
        Log.d("Unity", "Setup22");
	}

    public void ShowProgressDialog(boolean isShow)
    {
        m_isShowProgressDialog = isShow;
        if (m_isShowProgressDialog)
        {
            m_mainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each show creates a new dialog and overwrites m_dialog, so after two shows
                    // in a row a hide dismisses only the later dialog.
                    m_dialog = ProgressDialog.show(m_mainActivity, "Loading", "Please, Wait a minute.", true);
                }
            });
        }else{
            // Posted like the show, so it runs after it; m_dialog is null when no show came first.
            m_mainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_dialog != null) m_dialog.dismiss();
                }
            });
        }
    }

    @Override
    public Activity getActivity() {
        return m_mainActivity;
    }

    @Override
    public boolean addListener(ActivityListener listener) {
        return activityListeners.add(listener);
    }

    @Override
    public boolean removeListener(ActivityListener listener) {
        return activityListeners.remove(listener);
    }

    @Override
    public void queueEvent(ThreadingContext threadingContext, Runnable command) {

        // Every threading context, UI or not, ends up posted to the activity's UI thread.
        switch( threadingContext ){

            case AndroidUi:
                m_mainActivity.runOnUiThread(command);
                break;

            default:
                m_mainActivity.runOnUiThread(command);
                break;
        }
    }

    public void onStart()
    {
        for (ActivityListener listener : activityListeners) {
            listener.onStart();
        }
    }

    public void onStop()
    {
        for (ActivityListener listener : activityListeners) {
            listener.onStop();
        }
    }

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        for (ActivityListener listener : activityListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }







}
