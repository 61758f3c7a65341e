package com.alterix;

import static org.junit.Assert.assertEquals;

import com.alterix.host.NativeCalls;
import com.alterix.plugins.LocalPush;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;
import com.velsavio.newsfeed.Newsfeed;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Starts the app as Android does, after clearing the singletons and statics that an earlier test
 * in the same sandbox left behind.
 */
public final class AppStart {
    public static ActivityController<CustomActivity> launch() {
        ReflectionHelpers.setStaticField(GameActivity.class, "s_instance", null);
        ReflectionHelpers.setStaticField(LocalPush.class, "s_instance", null);
        ReflectionHelpers.setStaticField(GCMManager.class, "s_instance", null);
        ReflectionHelpers.setStaticField(Newsfeed.class, "instance", null);
        CustomActivity.listId.clear();
        CustomActivity.listTitle.clear();
        CustomActivity.listContext.clear();
        NativeCalls.calls.clear();
        return Robolectric.buildActivity(CustomActivity.class).setup();
    }

    /** Checks the native calls recorded since the last check, in order, and forgets them. */
    public static void assertNativeCalls(String... calls) {
        assertEquals(Arrays.asList(calls), NativeCalls.calls);
        NativeCalls.calls.clear();
    }
}
