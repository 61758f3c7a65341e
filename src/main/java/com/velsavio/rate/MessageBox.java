/*
 * Shows dialogs requested by native code and opens an app's store page, and reports dialog
 * lifecycle and button presses back to native code. The public request methods only package their
 * arguments into a Message for a handler bound to the main looper. All dialog and intent work
 * therefore runs on the UI thread, in the order the requests were sent. Open dialogs are tracked
 * by msgId in a map, and clicks and back presses find their msgId by identity in that map.
 */
package com.velsavio.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox implements DialogInterface.OnClickListener {

	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_HIDE_DIALOG = 2;
	private static final int HANDLER_CLOSE_DIALOG = 3;
	private static final int HANDLER_OPEN_MARKET = 4;
	private static final int HANDLER_EXIT_APP = 5;

	/**
	 * Static, so it holds the activity read by the most recent constructor and is shared by every
	 * instance.
	 */
	private static Activity mActivity = null;
	private HashMap<Integer, Dialog> mDialogs;
	private static Handler mHandler;
	/**
	 * Overwritten by each showMessageBox call and passed to every native callback, so with several
	 * dialogs open the callbacks carry the latest reference.
	 */
	long mMessageBoxHelperObjectReference;

	MessageBox() {
		mActivity = Velsavio.getActivity();
		mDialogs = new HashMap<Integer, Dialog>();
		mHandler = new MyHandler(this);
	}

	/**
	 * Can be called off the UI thread: it only stores the helper reference and queues the request,
	 * and the dialog appears later when the main looper handles it.
	 */
	public void showMessageBox(long messageBoxHelperObjectReference, int msgId, String title, String message, boolean cancelable, String[] buttonTitles) {
		mMessageBoxHelperObjectReference = messageBoxHelperObjectReference;

		DialogMessage dm = new DialogMessage(msgId);
		dm.title = title;
		dm.message = message;
		dm.cancelable = cancelable;
		dm.buttonTitles = buttonTitles;

		Message m = new Message();
		m.what = HANDLER_SHOW_DIALOG;
		m.obj = dm;
		mHandler.sendMessage(m);
	}

	public void hideMessageBox(int msgId) {
		Message m = new Message();
		m.what = HANDLER_HIDE_DIALOG;
		m.obj = new DialogMessage(msgId);
		mHandler.sendMessage(m);
	}

	public void closeMessageBox(int msgId) {
		Message m = new Message();
		m.what = HANDLER_CLOSE_DIALOG;
		m.obj = new DialogMessage(msgId);
		mHandler.sendMessage(m);
	}

	/**
	 * Maps platform button constants to title indices: positive 0, negative 1, neutral 2; any
	 * other value also yields 0.
	 */
	int buttonValue2Int(final int value) {
		int button = 0;

		switch (value) {
		case DialogInterface.BUTTON_NEUTRAL:
			button = 2;
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			button = 1;
			break;

		case DialogInterface.BUTTON_POSITIVE:
			button = 0;
			break;
		}

		return button;
	}

	/**
	 * Inverse of buttonValue2Int for indices 0 to 2; any other index, such as 3, falls back to
	 * BUTTON_NEGATIVE.
	 */
	int int2ButtonValue(int value) {
		int button = DialogInterface.BUTTON_NEGATIVE;

		switch (value) {
		case 2:
			button = DialogInterface.BUTTON_NEUTRAL;
			break;

		case 1:
			button = DialogInterface.BUTTON_NEGATIVE;
			break;

		case 0:
			button = DialogInterface.BUTTON_POSITIVE;
			break;
		}

		return button;
	}

	public void openAppMarketPage(String appId) {
		Message m = new Message();
		m.what = HANDLER_OPEN_MARKET;
		m.obj = appId;
		mHandler.sendMessage(m);
	}

	private void openAppMarketPageOnPlayStoreOrBrowser(String appId) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + "&hl=en"));
		boolean marketFound = false;

		// find all applications able to handle our rateIntent
		final List<ResolveInfo> otherApps = mActivity.getPackageManager().queryIntentActivities(rateIntent, 0);

		for (final ResolveInfo otherApp : otherApps) {
			// look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

				final ActivityInfo otherAppActivity = otherApp.activityInfo;
				final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				rateIntent.setComponent(componentName);
				mActivity.startActivity(rateIntent);
				marketFound = true;
				break;

			}
		}

		if (!marketFound) {
			final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
			this.mActivity.startActivity(webIntent);
		}
	}

	/**
	 * A msgId already in the map reuses its existing dialog, so the new title, message and buttons
	 * are ignored and only cancelable is reapplied.
	 */
	private void showDialog(int msgId, String title, String message, boolean cancelable, String[] buttonTitles) {
		AlertDialog dialog;

		if (!mDialogs.containsKey(msgId)) {
			// With fewer than four titles, the builder assigns index 0 to positive, 1 to negative
			// and 2 to neutral. With four or more, setButton is called per index, and every index
			// past 2 maps to the negative slot, so each later title takes that slot.
			if (buttonTitles.length < 4) {

				AlertDialog.Builder b = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message);

				for (int i = 0; i < buttonTitles.length; ++i) {
					if (int2ButtonValue(i) == DialogInterface.BUTTON_POSITIVE) {
						b.setPositiveButton(buttonTitles[i], this);
					} else if (int2ButtonValue(i) == DialogInterface.BUTTON_NEGATIVE) {
						b.setNegativeButton(buttonTitles[i], this);
					} else if (int2ButtonValue(i) == DialogInterface.BUTTON_NEUTRAL) {
						b.setNeutralButton(buttonTitles[i], this);
					}
				}

				dialog = b.create();

			} else {

				dialog = new AlertDialog.Builder(mActivity).create();
				dialog.setTitle(title);
				dialog.setMessage(message);

				for (int i = 0; i < buttonTitles.length; ++i) {
					dialog.setButton(int2ButtonValue(i), buttonTitles[i], this);
				}
			}

			mDialogs.put(msgId, dialog);
		} else {
			dialog = (AlertDialog) mDialogs.get(msgId);
		}

		// Replaced on every show, so it uses the cancelable flag of the latest request. A back
		// key-down on a cancelable dialog goes through closeDialog, which fires the disappear
		// callbacks, and returns true to consume the key; otherwise false leaves the default
		// handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (cancelable) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						Log.i("key down", "KEYCODE_BACK");

						for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
							if (entry.getValue() == dialog) {
								closeDialog(entry.getKey());
								return true;
							}
						}

					}

				}

				return false;
			}
		});

		dialog.setCancelable(cancelable);
		// The appear callbacks bracket the show attempt; if show throws, the failure is only
		// logged and ratePopupDidAppear still fires.
		ratePopupWillAppear(mMessageBoxHelperObjectReference);

		try {
			dialog.show();
		} catch (Exception e) {
			Log.d("MessageBox", "Failed to show dialog!!");
			e.printStackTrace();

		}

		ratePopupDidAppear(mMessageBoxHelperObjectReference);
	}

	void hideDialog(int msgId) {
		closeDialog(msgId);
	}

	/**
	 * ratePopupWillDisappear fires for any msgId. ratePopupDidDisappear and removal from the map
	 * happen only when the msgId is tracked.
	 */
	void closeDialog(int msgId) {
		ratePopupWillDisappear(mMessageBoxHelperObjectReference);

		if (mDialogs.containsKey(msgId)) {
			final Dialog dialog = mDialogs.get(msgId);
			if (dialog != null) {
				dialog.dismiss();
			}

			ratePopupDidDisappear(mMessageBoxHelperObjectReference);
			// Removing the entry lets a later show with the same msgId build a fresh dialog.
			mDialogs.remove(msgId);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The msgId is found by identity. The platform button constant is passed on as the
		// button's index in the given titles.
		for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
			
			if (entry.getValue() == dialog) {
				// Only the will-disappear callback is sent here; the map entry stays until
				// closeDialog runs for this msgId.
				ratePopupWillDisappear(mMessageBoxHelperObjectReference);
				int button = buttonValue2Int(which);
				handleButtonPressNative(mMessageBoxHelperObjectReference, entry.getKey(), button);
				break;
			}
		}
	}

	private native void ratePopupDidAppear(long messageBoxHelperObjectReference);

	private native void handleButtonPressNative(long messageBoxHelperObjectReference, int msgId, int buttonIndex);

	private native void ratePopupWillAppear(long messageBoxHelperObjectReference);

	private native void ratePopupDidDisappear(long messageBoxHelperObjectReference);

	private native void ratePopupWillDisappear(long messageBoxHelperObjectReference);

	/**
	 * Bound to the main looper whatever thread builds it, so queued requests always run on the UI
	 * thread.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<MessageBox> _messageBox;

		public MyHandler(MessageBox msgBox) {
			super(Looper.getMainLooper());

			_messageBox = new WeakReference<MessageBox>(msgBox);
		}

		@Override
		public void handleMessage(Message msg) {
			DialogMessage dm;

			// If the MessageBox has been collected, the request is logged and dropped.
			if (_messageBox.get() == null) {
				Log.d("MessageBox", "MessageBox: weakReference object is null!");
			} else {
				switch (msg.what) {
				case HANDLER_SHOW_DIALOG:
					dm = (DialogMessage) msg.obj;
					_messageBox.get().showDialog(dm.msgId, dm.title, dm.message, dm.cancelable, dm.buttonTitles);
					break;

				case HANDLER_HIDE_DIALOG:
					dm = (DialogMessage) msg.obj;
					_messageBox.get().hideDialog(dm.msgId);
					break;

				case HANDLER_CLOSE_DIALOG:
					dm = (DialogMessage) msg.obj;
					_messageBox.get().closeDialog(dm.msgId);
					break;

				case HANDLER_OPEN_MARKET:
					openAppMarketPageOnPlayStoreOrBrowser((String) msg.obj);
					break;

				default:
					break;
				}
			}
		}
	}

}
