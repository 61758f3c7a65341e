/*
 * Tests LocalPush, both AlarmReceivers and Utility against Robolectric's alarm, notification,
 * app-ops and package-manager shadows. Before each test the app is launched with cleared statics,
 * and the alarm and notification services are taken from the activity. Alarms are fired directly
 * through the shadow, and the main looper is idled so the receiver posts its notification before
 * assertPosted reads it.
 */
package com.alterix;

import static com.alterix.AppStart.assertPosted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alterix.plugins.AlarmReceiver;
import com.alterix.plugins.LocalPush;
import com.alterix.plugins.Utility;
import com.simple.customactivity.CustomActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private CustomActivity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = AppStart.launch().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void scheduledAlarmFiresTheNotification() {
        // Taken before scheduling, so the trigger time must fall between before + 60000 and now +
        // 60000. That is a 60 second delay counted in milliseconds.
        long before = System.currentTimeMillis();
        LocalPush.GetInstance().LocalNotification(activity, 60, "Old", "Replaced", 3);
        // The same id 3 again: the expected single alarm shows that the second call replaces the
        // first rather than adding to it.
        LocalPush.GetInstance().LocalNotification(activity, 60, "Energy full", "Come back and play", 3);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // The alarm's PendingIntent carries the id given to LocalNotification as its request code.
        assertEquals(3, shadowOf(alarm.operation).getRequestCode());
        // LocalNotification keeps the activity it was given.
        assertSame(activity, LocalPush.GetInstance().GetMainActivity());

        shadowOf(alarms).fireAlarm(alarm);
        // The fired broadcast is only delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = assertPosted(3, "Energy full", "Come back and play", UnityPlayerProxyActivity.class);
        assertEquals("Energy full", posted.tickerText.toString());
        // Both default bits are set: sound and vibrate.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted.defaults);

        // Called directly, so no looper idle is needed. With no id extra the notification is
        // expected under id 0.
        new AlarmReceiver().onReceive(activity, new Intent().putExtra("title", "No id").putExtra("text", "-"));
        assertPosted(0, "No id", "-", UnityPlayerProxyActivity.class);
    }

    @Test
    public void cancelRemovesOnlyTheAlarmWithIdZero() {
        LocalPush.GetInstance().LocalNotification(activity, 60, "Zero", "-", 0);
        LocalPush.GetInstance().LocalNotification(activity, 60, "Four", "-", 4);
        // Only the alarm scheduled with id 0 is cancelled. The one with id 4 must survive.
        LocalPush.GetInstance().CancelNotification(activity);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(4, shadowOf(scheduled.get(0).operation).getRequestCode());
    }

    @Test
    public void notificationsAreDisabledOnceTheAppOpIsIgnored() {
        assertTrue(LocalPush.GetInstance().IsNotificationEnabled(activity));
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Setting OP_POST_NOTIFICATION to ignored for this app's uid and package turns the result
        // false, so IsNotificationEnabled follows the app op.
        appOps.setMode(AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(LocalPush.GetInstance().IsNotificationEnabled(activity));
    }

    @Test
    public void customActivityAlarmPostsTheQueuedHead() {
        Intent alarm = new Intent(activity, com.simple.customactivity.AlarmReceiver.class);
        // All three lists are empty here, so the alarm must post nothing and must not throw.
        activity.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        CustomActivity.listId.add(5);
        CustomActivity.listTitle.add("Daily bonus");
        CustomActivity.listContext.add("Claim your coins");
        activity.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Posted under the queued id, and it opens CustomActivity, not the
        // UnityPlayerProxyActivity that LocalPush's receiver uses.
        assertPosted(5, "Daily bonus", "Claim your coins", CustomActivity.class);
        // The posted head is removed from all three lists together.
        assertTrue(CustomActivity.listId.isEmpty() && CustomActivity.listTitle.isEmpty() && CustomActivity.listContext.isEmpty());
    }

    @Test
    public void utilityChecksInstalledAppsAndShares() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only packages installed into the shadow package manager count as installed.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertTrue(Utility.IsAppInstalled(activity, "com.example.installed"));
        assertFalse(Utility.IsAppInstalled(activity, "com.example.absent"));

        Utility.Share(activity, "Subject", "Text", "Title");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's own title is fixed. The Title argument goes onto the wrapped send intent
        // instead.
        assertEquals("SHARE", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_TITLE));
    }
}
