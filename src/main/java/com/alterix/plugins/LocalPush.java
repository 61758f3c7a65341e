/*
 * Schedules and cancels one-shot local notifications through the alarm service and checks whether
 * the app may post notifications. LocalNotification packs the id, title and text into a broadcast
 * intent for AlarmReceiver and sets a wakeup alarm iSec seconds ahead. The receiver later turns
 * that broadcast into the notification. The activity passed to either scheduling method is kept
 * for GetMainActivity.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class LocalPush {

    private static LocalPush s_instance = null;

    private String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private Activity m_mainActivity = null;

    public static LocalPush GetInstance()
    {
        if (s_instance == null)
        {
            s_instance = new LocalPush();
        }
        return s_instance;
    }

    /**
     * iId is both the request code and the notification id the receiver reads. Scheduling again
     * with the same iId replaces the pending alarm through FLAG_CANCEL_CURRENT, while a different
     * iId adds another alarm.
     */
    public void LocalNotification(Activity mainActivity, int iSec, String strTitle, String StrContent, int iId)
    {

        Log.i("Unity", "AlarmStart : "+strTitle+","+iSec+","+iId);

        Intent intent = new Intent(mainActivity, AlarmReceiver.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", iId);
        intent.putExtra("title", strTitle);
        intent.putExtra("text", StrContent);

        PendingIntent pendIntent = PendingIntent.getBroadcast(mainActivity, iId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = Calendar.getInstance();

        final long SECS = 1000;
        AlarmManager am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        Log.i("Unity", "am.set : "+(cal.getTimeInMillis() + (iSec * SECS)));
        // The trigger time is now plus iSec seconds in wall-clock milliseconds. For example, iSec
        // 60 fires 60000 ms after the call and wakes the device if it is asleep. SECS is a long,
        // so iSec * SECS is computed as a long.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (iSec * SECS), pendIntent);

        m_mainActivity = mainActivity;
    }

    public void CancelNotification(Activity mainActivity)
    {
        AlarmManager am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mainActivity, AlarmReceiver.class);
        // Request code 0 means this builds, and cancels, the pending intent that matches an alarm
        // scheduled with iId 0.
        PendingIntent pendIntent = PendingIntent.getBroadcast(mainActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendIntent);
        m_mainActivity = mainActivity;
    }

    @SuppressWarnings("NewApi")
    public boolean IsNotificationEnabled(Context context)
    {
        // Starts as true, so any reflection or service failure below reports notifications as
        // enabled.
        boolean bIsNoti = true;
        try
        {
            AppOpsManager mAppOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class
                    .getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so getInt ignores its argument and reads the op code constant.
            int value = opPostNotificationValue.getInt(Integer.class);
            int mode = (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);

            bIsNoti = mode == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e)
        {

        }

        return bIsNoti;
    }

    public Activity GetMainActivity()
    {
        return m_mainActivity;
    }
}
