/*
 * Receives push messages and shows them as notifications. onRegistered passes the registration id
 * to the manager. onMessage reads the title and message from the intent extras into static fields,
 * logs every extra, and calls generateNotification, which reads those same fields. A title prefix
 * made of a digit and "//" selects the push type: type 1 or no type gives a big-text notification,
 * type 2 downloads an image for a big-picture one, and devices below Jelly Bean get a plain
 * notification. Every notification uses id 0, so each new push replaces the previous one.
 */
package com.alterix.sports;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.kakao.api.Logger;
import com.mopub.R;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Shared by onMessage and generateNotification. Each push overwrites these fields, and
     * generateNotification rewrites strtitle when it strips the type prefix.
     */
    private static String strmessage;
    private static String strtitle = "명랑 스포츠";
    /**
     * Push type parsed from the title, or -1 when the title has no prefix.
     */
    private static int ipushType = -1;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    public void onReceive(Context context, Intent intent )
    {
        Log.d("Unity","onReceive onRegistered : ");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("Unity", "GCMIntentService onRegistered : " + registrationId);
        GCMManager.getInstance().GCMRegisteration(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d("Unity", "GCMIntentService onUnregistered : " + registrationId);

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        String message = intent.getStringExtra("message");
        String Title  = intent.getStringExtra("contentTitle");


        // When either lowercase key is missing, both values come from the capitalised keys
        // instead, and those may be null too.
        if (message == null || Title == null)
        {
            message = intent.getStringExtra("Message");
            Title = intent.getStringExtra("Title");
            strmessage = message;
            strtitle = Title;
        }else{
            strmessage = message;
            strtitle = Title;
        }

        Bundle bundle = intent.getExtras();
        Set<String> keys = bundle.keySet();
        Logger.getInstance().d("==========================================================");
        for (String key : keys) {
            // getString returns null for extras that are not strings, so those log as null.
            Log.d("Unity", key + " : " + bundle.getString(key));
        }


        // Runs generateNotification on the worker thread onMessage is called on, so the type 2
        // download does not block the UI thread and each push keeps its own title and message.
        generateNotification(context);

    }

    @Override
    protected void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @SuppressLint("NewApi")
    private static void generateNotification(Context context) {

        int icon = R.drawable.app_icon;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A title of the form "N//text" carries the push type N as a single digit
        int iindex = strtitle == null ? -1 : strtitle.indexOf("//");
        // "//" counts only at index 1. For example, "2//Battle" gives ipushType 2 and title
        // "Battle". Any other position, no "//" at all, or no title keeps the title unchanged and
        // the type -1.
        if (iindex != 1)
        {
            Log.d("Unity","iindex null");
            ipushType = -1;
        }else{
            // The single character before "//" is parsed. A non-digit there makes parseInt throw
            // NumberFormatException out of this method, and no notification is posted.
            ipushType = Integer.parseInt(strtitle.substring(iindex - 1, iindex));
            strtitle = strtitle.substring(iindex + 2);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Allowing everything lifts StrictMode's network check on this thread, where the type 2
            // image download runs.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Types 1 and -1 share the big-text path. Any other type apart from 2, such as 0 or 3,
            // posts nothing on these devices.
            if (ipushType == 1 || ipushType == -1) {


                try {
                    Bitmap bmBigIcon = BitmapFactory.decodeResource(context.getResources(), icon);

                    // Tapping the notification opens CustomActivity. With request code 0 and no
                    // flags, every push reuses the same pending intent.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CustomActivity.class), 0);

                    Notification notification = new Notification.BigTextStyle(new Notification.Builder(context.getApplicationContext())
                            .setContentTitle(strtitle)
                            .setContentText(strmessage)
                            .setSmallIcon(icon)
                            .setLargeIcon(bmBigIcon)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setTicker(strtitle)

                    )

                        .bigText(strmessage).build();


                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Posting under id 0 replaces any push notification still showing. Exceptions
                    // from decoding or building are swallowed, so a failure here shows nothing.
                    notificationManager.notify(0, notification);

                } catch (Exception e) {
                }
            }else if (ipushType == 2)
            {
                URLConnection conn = null;
                try {
                    // Opens a connection to a fixed image address, so the payload does not choose
                    // the picture.
                    conn = new URL("http://cdn.example/push/image_battle.png" ).openConnection();
                    conn.connect();
                    BufferedInputStream bis = new BufferedInputStream( conn.getInputStream() );
                    Bitmap bmBigPicture = BitmapFactory.decodeStream(bis);
                    bis.close();

                    Bitmap bmBigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CustomActivity.class), 0);

                    Notification notification = new Notification.BigPictureStyle(new Notification.Builder(context.getApplicationContext())
                            .setContentTitle(strtitle)
                            .setContentText(strmessage)
                            .setSmallIcon(icon)
                            .setLargeIcon(bmBigIcon)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setTicker(strtitle))
                            .bigPicture(bmBigPicture).build();




                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The sound comes from a remote address rather than a bundled resource.
                    notification.sound = Uri.parse("http://cdn.example/push/noti_1.wav");
                    notificationManager.notify(0, notification);

                } catch (IOException e) {
                    // Only IOException is caught here. A failed download leaves no notification,
                    // while other exceptions propagate to the caller.
                    Log.d("Unity","URL Error");
                }
            }

        } else {

            long when = System.currentTimeMillis();

            // Below Jelly Bean, the message doubles as ticker text and every type, including 2,
            // gets the same plain layout. Type 2 only adds the remote sound.
            Notification notification = new Notification(icon, strmessage, when);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CustomActivity.class), 0);
            notification.setLatestEventInfo(context, strtitle, strmessage, contentIntent);

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (ipushType == 2) {
                notification.sound = Uri.parse("http://cdn.example/push/noti_1.wav");
            }

            notificationManager.notify(0, notification);
        }
    }

}
