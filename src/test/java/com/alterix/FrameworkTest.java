/*
 * Checks under Robolectric that launching CustomActivity installs it as the framework's activity
 * and that the framework passes its events on. Each test first calls AppStart.launch, which clears
 * statics left by an earlier test. It then drives the framework through Velsavio or GameActivity
 * and compares the shared log with an exact expected sequence. The loading dialog test reads the
 * newest dialog from ShadowDialog after each show or hide.
 */
package com.alterix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.simple.customactivity.CustomActivity;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Events in the order they arrive. JUnit 4 builds a new instance for every test method, so
     * each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<String>();

    /** Writes each event it gets into the log, behind its name. */
    class Recorder extends AbstractActivityListener {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onStart() {
            log.add(name + " start");
        }

        @Override
        public void onStop() {
            log.add(name + " stop");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            log.add(name + " " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        }
    }

    @Test
    public void launchingCustomActivityHandsItToTheFramework() {
        CustomActivity activity = AppStart.launch().get();
        assertSame(activity, Velsavio.getActivity());
    }

    @Test
    public void everyThreadingContextRunsTheEventOnTheUiThread() {
        AppStart.launch();
        for (ThreadingContext context : ThreadingContext.values()) {
            // The lambda records whether it ran on the main looper. The assertion below runs
            // without idling the looper, so both contexts must run the command on the UI thread
            // before queueEvent returns.
            Velsavio.queueEvent(context, () -> log.add(context + " " + (Looper.myLooper() == Looper.getMainLooper())));
        }
        assertEquals(Arrays.asList("AndroidUi true", "Main true"), log);
    }

    @Test
    public void listenersGetTheActivityEventsOnceEachInTheOrderAdded() {
        ActivityController<CustomActivity> app = AppStart.launch();
        Recorder first = new Recorder("first");
        Recorder second = new Recorder("second");
        assertTrue(Velsavio.addListener(first));
        // Adding the same listener again must return false, so first hears each event only once.
        assertFalse(Velsavio.addListener(first));
        assertTrue(Velsavio.addListener(second));

        // Called straight on the activity, which hands it to GameActivity. The expected log shows
        // each listener getting it in the order it was added.
        app.get().onRequestPermissionsResult(9, new String[] {"p"}, new int[] {0});
        // Robolectric's restart runs the start step, so this cycle adds one stop line and one
        // start line per listener. Resume adds nothing.
        app.stop().restart().resume();
        assertEquals(Arrays.asList("first 9 [p] [0]", "second 9 [p] [0]", "first stop", "second stop",
                "first start", "second start"), log);

        // Removal returns true the first time and false once the listener is already gone.
        assertTrue(GameActivity.GetInstance().removeListener(first));
        assertFalse(GameActivity.GetInstance().removeListener(first));
        app.pause().stop();
        assertEquals("second stop", log.get(log.size() - 1));
        // Seven entries are the six checked above plus only "second stop", which shows that the
        // removed listener heard nothing more.
        assertEquals(7, log.size());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        AppStart.launch();
        // Hiding before any dialog exists must not throw, because this call comes before the first
        // show.
        GameActivity.GetInstance().ShowProgressDialog(false);
        GameActivity.GetInstance().ShowProgressDialog(true);
        // Comes from the show(true) call just above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertTrue(((ProgressDialog) dialog).isIndeterminate());
        assertEquals("Loading", shadowOf(dialog).getTitle().toString());
        assertEquals("Please, Wait a minute.", shadowOf((ProgressDialog) dialog).getMessage().toString());

        GameActivity.GetInstance().ShowProgressDialog(false);
        assertFalse(dialog.isShowing());
    }
}
