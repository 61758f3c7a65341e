package com.alterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

    /** Writes each event it gets into a shared log, prefixed with its name. */
    static class Recorder extends AbstractActivityListener {
        final String name;
        final List<String> log;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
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
            final List<Thread> ranOn = new ArrayList<Thread>();
            Velsavio.queueEvent(context, new Runnable() {
                public void run() {
                    ranOn.add(Thread.currentThread());
                }
            });
            assertEquals(context.name(), Arrays.asList(Looper.getMainLooper().getThread()), ranOn);
        }
    }

    @Test
    public void listenersGetTheActivityEventsOnceEachInTheOrderAdded() {
        ActivityController<CustomActivity> app = AppStart.launch();
        List<String> log = new ArrayList<String>();
        Recorder first = new Recorder("first", log);
        Recorder second = new Recorder("second", log);
        assertTrue(Velsavio.addListener(first));
        assertFalse(Velsavio.addListener(first));
        assertTrue(Velsavio.addListener(second));

        app.get().onRequestPermissionsResult(9, new String[] {"p"}, new int[] {0});
        app.stop().restart().resume();
        assertEquals(Arrays.asList("first 9 [p] [0]", "second 9 [p] [0]", "first stop", "second stop",
                "first start", "second start"), log);

        assertTrue(GameActivity.GetInstance().removeListener(first));
        assertFalse(GameActivity.GetInstance().removeListener(first));
        app.pause().stop();
        assertEquals("second stop", log.get(log.size() - 1));
        assertEquals(7, log.size());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        AppStart.launch();
        GameActivity.GetInstance().ShowProgressDialog(true);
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
