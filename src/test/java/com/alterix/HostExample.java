package com.alterix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.alterix.host.NativeCalls;
import com.simple.customactivity.CustomActivity;
import com.velsavio.framework.Velsavio;
import com.velsavio.rate.MessageBox;
import com.velsavio.rate.Rate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
