/*
 * Plays the whole host sequence as one Robolectric test and prints what comes back instead of
 * asserting it. The sequence covers Rate, MessageBox, the newsfeed, local notifications, Utility
 * and push. Each say prints a value and then clears NativeCalls.calls, so every printed list of
 * native calls holds only the calls made since the previous print. Newsfeed images and the picture
 * push are served by a local ImageServer over src/test/resources/cdn. AsyncTask work runs inline
 * so that each download finishes inside the call that starts it.
 */
package com.alterix;

import static com.alterix.AppStart.board;
import static com.alterix.AppStart.idle;
import static com.alterix.AppStart.newsfeed;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alterix.host.ImageServer;
import com.alterix.host.NativeCalls;
import com.alterix.plugins.LocalPush;
import com.alterix.plugins.Utility;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;
import com.velsavio.framework.Velsavio;
import com.velsavio.mcservices.R;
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

    /**
     * Clearing the recorded calls after every print limits each later print to the calls of its
     * own section.
     */
    private static void say(String what, Object value) {
        System.out.println(what + ": " + value);
        NativeCalls.calls.clear();
    }

    @Test
    public void run() throws Exception {
        ActivityController<CustomActivity> app = AppStart.launch();
        CustomActivity activity = app.get();
        say("Velsavio.getActivity()", Velsavio.getActivity().getClass().getName());

        // Rate, and the loading dialog.
        Rate.init();
        // A full pause, stop, restart and resume cycle after Rate.init, so that anything Rate does
        // on a stop and a start shows up in the native calls printed next.
        app.pause().stop().restart().resume();
        say("Rate's native calls after a stop and a start", NativeCalls.calls);
        say("Rate version, app id, connected", Rate.getVersionName() + ", " + Rate.getAppId() + ", " + Rate.internetConnectionStatus());
        GameActivity.GetInstance().ShowProgressDialog(true);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        say("Loading dialog shown", loading.isShowing());
        GameActivity.GetInstance().ShowProgressDialog(false);
        say("Loading dialog shown after hiding", loading.isShowing());

        // MessageBox, created as JNI does: a dialog and a button pressed, another closed, the store.
        MessageBox box = ReflectionHelpers.callConstructor(MessageBox.class);
        // 42L is the handle that comes back in every native callback (MessageBoxTest expects
        // "ratePopupWillAppear(42)"). 7 is the msgId, and true makes the dialog cancelable.
        box.showMessageBox(42L, 7, "Rate us", "Enjoying the game?", true, new String[] {"Rate", "Later"});
        // The dialog only appears once the main looper runs, so it must idle before
        // getLatestAlertDialog can return it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button carries the second title, "Later". MessageBoxTest shows it reaches
        // native code as button index 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        box.showMessageBox(42L, 8, "News", "A new lane is open", false, new String[] {"OK"});
        // The looper has not idled since the show for msgId 8. The idle after the market call runs
        // whatever these three calls posted, in order.
        box.closeMessageBox(8);
        box.openAppMarketPage("com.example.game");
        idle();
        // Prints dialog 7, the one captured above, not the dialog for msgId 8.
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        say("MessageBox's native calls", NativeCalls.calls);
        // No store app is resolvable here, so MessageBoxTest shows the https Play Store page is
        // opened.
        say("Market page opened", shadowOf(activity).getNextStartedActivity().getData());

        // Newsfeed: two messages from the image server; the board, next, get-it-now and close.
        ImageServer server = new ImageServer(new File("src/test/resources/cdn"));
        // Runs AsyncTask work on the calling thread, so each preload's image download finishes
        // before newsfeed returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Messages 1 and 2 both get a landscape and a portrait image, upsell on, and the button
        // text "GET IT NOW".
        for (int id = 1; id <= 2; id++) {
            newsfeed("preloadMessage", from(int.class, id), from(String.class, server.url("/newsfeed/land.png")),
                    from(String.class, server.url("/newsfeed/port.png")), from(boolean.class, true), from(String.class, "GET IT NOW"));
        }
        newsfeed("showBoard", from(int[].class, new int[] {1, 2}));
        View layout = board().getContentView();
        // Clicks next, then get-it-now, then close, idling after each click so its native calls
        // are recorded before the next click.
        for (int button : new int[] {R.id.newsfeed_button_next, R.id.newsfeed_button_get_it_now, R.id.newsfeed_button_close}) {
            layout.findViewById(button).performClick();
            idle();
        }
        server.stop();
        say("Newsfeed's native calls", NativeCalls.calls);

        // Local notifications: one scheduled and fired, the custom activity's queued one.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // NewsfeedTest-style numbers: LocalPushTest shows the 60 becoming a trigger 60000 ms later
        // and the 3 serving as both the alarm's request code and the notification id.
        LocalPush.GetInstance().LocalNotification(activity, 60, "Energy full", "Come back and play", 3);
        // Fires the alarm at once through the shadow instead of moving the clock forward.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        // One queued entry spread over the three lists at the same index. LocalPushTest shows the
        // receiver posting that head and emptying all three lists.
        CustomActivity.listId.add(5);
        CustomActivity.listTitle.add("Daily bonus");
        CustomActivity.listContext.add("Claim your coins");
        activity.sendBroadcast(new Intent(activity, com.simple.customactivity.AlarmReceiver.class));
        idle();
        // Id 3 comes from LocalPush and id 5 from the queued head.
        printNotifications(activity, 3, 5);
        // No package by this name is installed in Robolectric's package manager, so this prints
        // false.
        say("IsAppInstalled(com.example.absent)", Utility.IsAppInstalled(activity, "com.example.absent"));
        Utility.Share(activity, "Subject", "Text", "Title");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // LocalPushTest shows the chooser title is always "SHARE". The Subject, Text and Title
        // arguments are printed from the extras of the wrapped send intent.
        say("Share: chooser " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras());

        // Push: a registration, a text push, and a picture push through the proxy settings.
        AppStart.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-123"));
        say("GCMManager registration id", GCMManager.getInstance().GetRegistrationId());
        AppStart.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "1//Match day").putExtra("message", "Your team plays now"));
        // Reads the push result under notification id 0.
        printNotifications(activity, 0);
        server = new ImageServer(new File("src/test/resources/cdn"));
        // These standard Java proxy properties send the picture push's HTTP download to the local
        // image server. proxyHost is cleared right after, so later connections go direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        AppStart.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "2//Battle").putExtra("message", "A rival challenges you"));
        System.clearProperty("http.proxyHost");
        server.stop();
        // Reads id 0 again, which now holds whatever the second push posted there.
        printNotifications(activity, 0);
    }

    /**
     * For each id, prints the title and text, the short class name of the activity its content
     * intent opens, and a note for a large icon, a big picture or a sound only when one is set.
     */
    private static void printNotifications(Context context, int... ids) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            Notification n = shadowOf(manager).getNotification(id);
            say("Notification " + id, n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName()
                    + (n.getLargeIcon() == null ? "" : ", large icon") + (n.extras.get(Notification.EXTRA_PICTURE) == null ? "" : ", picture")
                    + (n.sound == null ? "" : ", sound " + n.sound));
        }
    }
}
