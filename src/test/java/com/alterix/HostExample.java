package com.alterix;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.PopupWindow;

import com.alterix.host.ImageServer;

import com.alterix.host.NativeCalls;
import com.alterix.plugins.LocalPush;
import com.alterix.plugins.Utility;
import com.simple.customactivity.CustomActivity;
import com.velsavio.framework.Velsavio;
import com.velsavio.mcservices.R;
import com.velsavio.newsfeed.Newsfeed;
import com.velsavio.newsfeed.NewsfeedGUI;
import com.velsavio.rate.MessageBox;
import com.velsavio.rate.Rate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The start: plays the host's part under Robolectric. It launches CustomActivity as Android would,
 * then makes the game's calls into this code and prints what comes back.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        ActivityController<CustomActivity> app = AppStart.launch();
        CustomActivity activity = app.get();
        System.out.println("Started; Velsavio.getActivity(): " + Velsavio.getActivity().getClass().getName());

        // Rate: sessions follow the activity's stop and start.
        Rate.init();
        app.pause().stop().restart().resume();
        System.out.println("Rate native calls after a stop and a start: " + NativeCalls.calls);
        System.out.println("Rate.getVersionName(): " + Rate.getVersionName());
        System.out.println("Rate.getAppId(): " + Rate.getAppId());
        System.out.println("Rate.internetConnectionStatus(): " + Rate.internetConnectionStatus());

        // The loading dialog.
        GameActivity.GetInstance().ShowProgressDialog(true);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println("Loading dialog shown: " + loading.isShowing());
        GameActivity.GetInstance().ShowProgressDialog(false);
        System.out.println("Loading dialog shown after hiding: " + loading.isShowing());
        NativeCalls.calls.clear();

        // MessageBox: the native side creates it as JNI does, shows a dialog, presses a button,
        // closes another dialog and opens the market page.
        MessageBox box = ReflectionHelpers.callConstructor(MessageBox.class);
        box.showMessageBox(42L, 7, "Rate us", "Enjoying the game?", true, new String[] {"Rate", "Later"});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog shown: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        box.showMessageBox(42L, 8, "News", "A new lane is open", false, new String[] {"OK"});
        box.closeMessageBox(8);
        box.openAppMarketPage("com.example.game");
        idle();
        System.out.println("MessageBox native calls: " + NativeCalls.calls);
        System.out.println("Market page opened: " + shadowOf(activity).getNextStartedActivity().getData());
        NativeCalls.calls.clear();

        // Newsfeed: the image server serves two images; the native side preloads two messages,
        // shows the board, pages to the next message, presses get-it-now and closes the board.
        ImageServer server = new ImageServer(new File("src/test/resources/cdn"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int id = 1; id <= 2; id++) {
            newsfeed("preloadMessage", from(int.class, id), from(String.class, server.url("/newsfeed/land.png")),
                    from(String.class, server.url("/newsfeed/port.png")), from(boolean.class, true), from(String.class, "GET IT NOW"));
        }
        System.out.println("Newsfeed loadedMessagesCount(): " + newsfeed("loadedMessagesCount"));
        newsfeed("showBoard", from(int[].class, new int[] {1, 2}));
        View board = ((PopupWindow) ReflectionHelpers.getField(ReflectionHelpers.getField(Newsfeed.instance(), "gui"), "popup")).getContentView();
        System.out.println("Newsfeed isShowingNews(): " + newsfeed("isShowingNews"));
        for (int button : new int[] {R.id.newsfeed_button_next, R.id.newsfeed_button_get_it_now, R.id.newsfeed_button_close}) {
            board.findViewById(button).performClick();
            idle();
        }
        server.stop();
        System.out.println("Newsfeed native calls: " + NativeCalls.calls);
        System.out.println("Newsfeed isShowingNews() after close: " + newsfeed("isShowingNews"));
        NativeCalls.calls.clear();

        // Local notifications: the game schedules one, Android fires it; then the custom
        // activity's queued notification, the installed check and share.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        LocalPush.GetInstance().LocalNotification(activity, 60, "Energy full", "Come back and play", 3);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        CustomActivity.listId.add(5);
        CustomActivity.listTitle.add("Daily bonus");
        CustomActivity.listContext.add("Claim your coins");
        activity.sendBroadcast(new Intent(activity, com.simple.customactivity.AlarmReceiver.class));
        idle();
        printNotifications(activity);
        System.out.println("IsNotificationEnabled: " + LocalPush.GetInstance().IsNotificationEnabled(activity));
        System.out.println("IsAppInstalled(" + activity.getPackageName() + "): " + Utility.IsAppInstalled(activity, activity.getPackageName()));
        System.out.println("IsAppInstalled(com.example.absent): " + Utility.IsAppInstalled(activity, "com.example.absent"));
        Utility.Share(activity, "Subject", "Text", "Title");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Share started: chooser " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + " around "
                + send.getAction() + " " + send.getType() + " " + send.getExtras());
    }

    private static void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("Notification " + posted.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ", opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());
        }
    }

    /** Calls NewsfeedGUI's static entry point as the native side does through JNI. */
    private static Object newsfeed(String name, ReflectionHelpers.ClassParameter<?>... args) {
        Object result = ReflectionHelpers.callStaticMethod(NewsfeedGUI.class, name, args);
        idle();
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
