/*
 * Turns an alarm broadcast into a status-bar notification. It reads the id, title and text extras
 * that LocalPush puts on the intent, builds a notification that opens UnityPlayerProxyActivity
 * when tapped, and posts it under that id.
 */
package com.alterix.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mopub.R;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        Log.d("AlarmReceiver", "onReceive");
        Log.i("Unity", "onReceive");

        try
        {

            int icon = R.drawable.app_icon;
            // A missing id extra gives 0, so every such alarm uses the same notification slot.
            int noticeId = intent.getIntExtra("id", 0);
            String tickerText = intent.getStringExtra("title");
            String contentTitle = intent.getStringExtra("title");
            String contentText = intent.getStringExtra("text");

            Log.i("Unity", "noticeId : "+noticeId+"_ticker : "+tickerText+"_title : "+contentTitle + "_message : " + contentText);

            Random ran = new Random();
            int iRand = ran.nextInt(2);
            switch(iRand)
            {
                case 0:     icon = R.drawable.app_icon;      break;
                default:    icon = R.drawable.app_icon;      break;
            }
            Log.i("AlarmReceiver", contentTitle + ":" + contentText);

            Notification noti = new Notification(icon, tickerText, System.currentTimeMillis());
            // The notice id doubles as the request code, so alarms with different ids get separate
            // pending intents instead of overwriting one another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, noticeId, new Intent(context, UnityPlayerProxyActivity.class), 0);

            noti.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            noti.defaults |= Notification.DEFAULT_SOUND;
            noti.defaults |= Notification.DEFAULT_VIBRATE;


            NotificationManager nm = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            // Cancelling first clears any notification still showing under this id before the new
            // one takes its place.
            nm.cancel(noticeId);
            nm.notify(noticeId, noti);

        } catch (Exception e) {
            // Any exception while building or posting is only logged, and the alarm then passes
            // without a notification.
            Log.i("AlarmReceiver", e.toString());
        }

    }
}
