/*
 * Robolectric tests of Rate. Activity lifecycle events are expected to reach the native session
 * callbacks, which ShadowRate records in NativeCalls. The version name and app id are read from
 * the manifest, and connectivity from the shadowed ConnectivityManager.
 */
package com.alterix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alterix.host.NativeCalls;
import com.simple.customactivity.CustomActivity;
import com.velsavio.rate.Rate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void activityStopAndStartReportSessionsOnce() {
        // The activity is launched before Rate.init, so its first start is not expected among the
        // recorded calls.
        ActivityController<CustomActivity> app = AppStart.launch();
        Rate.init();
        app.stop();
        app.restart();
        assertEquals(Arrays.asList("sessionStopped()", "sessionStarted()"), NativeCalls.calls);
    }

    @Test
    public void infoComesFromTheManifestAndTheNetwork() {
        CustomActivity activity = AppStart.launch().get();
        assertEquals("1.0", Rate.getVersionName());
        assertEquals("com.alterix.bowlingking", Rate.getAppId());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the status is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Rate.internetConnectionStatus());
        // Both CONNECTED and CONNECTING count as online, and each assertion names its state so a
        // failure shows which one it was.
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
            assertTrue(state.name(), Rate.internetConnectionStatus());
        }
    }
}
