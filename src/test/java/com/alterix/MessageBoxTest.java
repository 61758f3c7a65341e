/*
 * Tests MessageBox's dialogs and its market link against Robolectric's shadows, and checks every
 * callback that reaches the native side through NativeCalls. show posts a dialog with a fixed
 * title and message under handle 42, idles the main looper so it appears, and returns the newest
 * AlertDialog. assertNativeCalls compares and then clears the recorded calls, so each check covers
 * only what happened since the previous one.
 */
package com.alterix;

import static com.alterix.AppStart.assertNativeCalls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.alterix.host.NativeCalls;
import com.simple.customactivity.CustomActivity;
import com.velsavio.rate.MessageBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    private CustomActivity activity;
    private MessageBox box;

    @Before
    public void start() {
        activity = AppStart.launch().get();
        // The native side creates it through its package-private constructor, as JNI does.
        box = ReflectionHelpers.callConstructor(MessageBox.class);
    }

    /**
     * 42L is the handle echoed in every expected native call, and msgId tells the dialogs apart.
     */
    private AlertDialog show(int msgId, boolean cancelable, String... titles) {
        box.showMessageBox(42L, msgId, "Rate us", "Enjoying the game?", cancelable, titles);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int button) {
        return dialog.getButton(button).getText().toString();
    }

    @Test
    public void showsTheDialogOncePerMsgId() {
        AlertDialog dialog = show(7, true, "Rate", "Later");
        assertTrue(dialog.isShowing());
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        assertEquals("Enjoying the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Rate", text(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Later", text(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertNativeCalls("ratePopupWillAppear(42)", "ratePopupDidAppear(42)");

        // A second show with the same msgId returns the dialog already open. Its new titles are
        // ignored, and no new dialog or appear calls follow.
        assertSame(dialog, show(7, true, "Other"));

        // With four titles, "A" goes on the positive button, "C" on the neutral and "D" on the
        // negative. "B" has no slot checked here.
        AlertDialog four = show(8, true, "A", "B", "C", "D");
        assertEquals("A", text(four, AlertDialog.BUTTON_POSITIVE));
        assertEquals("D", text(four, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("C", text(four, AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void eachButtonReachesNativeCodeAsItsIndex() {
        AlertDialog dialog = show(7, true, "Rate", "Later", "Never");
        // Drops the appear calls from show, so each loop check sees only the click's calls.
        NativeCalls.calls.clear();
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int index = 0; index < buttons.length; index++) {
            dialog.getButton(buttons[index]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Positive, negative and neutral report indexes 0, 1 and 2, the order the titles were
            // given. A click reports only will-disappear and then the press, with no
            // did-disappear.
            assertNativeCalls("ratePopupWillDisappear(42)", "handleButtonPressNative(42, 7, " + index + ")");
        }
    }

    @Test
    public void hideAndCloseDismissUnknownIdsOnlySayWillDisappear() {
        AlertDialog seven = show(7, true, "OK");
        AlertDialog eight = show(8, true, "OK");
        NativeCalls.calls.clear();
        // Hide and close each dismiss their dialog with both disappear calls. Closing the unknown
        // id 99 adds only a will-disappear, which makes five calls in all.
        box.hideMessageBox(7);
        box.closeMessageBox(8);
        box.closeMessageBox(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(seven.isShowing());
        assertFalse(eight.isShowing());
        assertNativeCalls("ratePopupWillDisappear(42)", "ratePopupDidDisappear(42)",
                "ratePopupWillDisappear(42)", "ratePopupDidDisappear(42)", "ratePopupWillDisappear(42)");
    }

    @Test
    public void backClosesOnlyACancelableDialog() {
        AlertDialog fixed = show(7, false, "OK");
        AlertDialog cancelable = show(8, true, "OK");
        NativeCalls.calls.clear();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The non-cancelable dialog ignores back: it stays open and makes no native calls.
        fixed.dispatchKeyEvent(back);
        assertTrue(fixed.isShowing());
        assertNativeCalls();

        // The cancelable dialog consumes back, closes, and reports both disappear calls.
        assertTrue(cancelable.dispatchKeyEvent(back));
        assertFalse(cancelable.isShowing());
        assertNativeCalls("ratePopupWillDisappear(42)", "ratePopupDidDisappear(42)");
    }

    @Test
    public void marketPageOpensInThePlayStoreElseInTheBrowser() {
        box.openAppMarketPage("com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // With no app able to take a market link, the https page opens with no component set, so
        // the system picks the app.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"), web.getData());
        assertNull(web.getComponent());

        Uri market = Uri.parse("market://details?id=com.example.game&hl=en");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.Store";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Registering the store as a resolver for the market URI makes the next call open that
        // URI, including hl=en, aimed at the store's package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        box.openAppMarketPage("com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(market, started.getData());
        assertEquals("com.android.vending", started.getComponent().getPackageName());
    }
}
