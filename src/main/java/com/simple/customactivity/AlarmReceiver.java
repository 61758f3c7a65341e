/*
 * Posts one queued notification per alarm broadcast, reading the head of three parallel static
 * lists in CustomActivity (id, title, text) and removing it once shown. The lists must stay
 * index-aligned, since position zero is read from each.
 */
package com.simple.customactivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mopub.R;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

	private static int m_Id = 0;
	private static String m_TextContent = null;
	private static String m_TextTitle = null;
	protected static final int MAX_ID = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		int pendingId, icon;
		String title, tickerText, contentText;
		Notification noti;
		NotificationManager nm;

		try {
			icon = R.drawable.app_icon;
			// If the queue is empty, get(0) throws; the catch below swallows this, so no
			// notification is posted.
			pendingId = CustomActivity.listId.get(0);
			tickerText = CustomActivity.listTitle.get(0);
			title = CustomActivity.listTitle.get(0);
			contentText = CustomActivity.listContext.get(0);
			int iRand = new Random().nextInt(2);
			switch (iRand) {
			case 0:
				icon = R.drawable.app_icon;
				break;
			case 1:
				icon = R.drawable.app_icon;
				break;
			default:
				break;
			}

			// Creation d'une notification

			noti = new Notification(icon, tickerText, System.currentTimeMillis());
			// The queued id serves as both request code and notification id, so entries sharing an
			// id replace each other.
			PendingIntent pending = PendingIntent.getActivity(context,
					pendingId, new Intent(context, CustomActivity.class), 0);
			noti.setLatestEventInfo(context, title, contentText, pending);
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.defaults |= Notification.DEFAULT_VIBRATE;

			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(pendingId);
			nm.notify(pendingId, noti);
			// Heads are removed only after notify succeeds, so a failed entry stays queued for the
			// next alarm.
			CustomActivity.listId.remove(0);
			CustomActivity.listTitle.remove(0);
			CustomActivity.listContext.remove(0);
		} catch (Exception e) {
		}
	}

}
