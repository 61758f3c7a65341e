package com.alterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.alterix.host.NativeCalls;
import com.alterix.plugins.LocalPush;
import com.alterix.sports.GCMIntentService;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;
import com.velsavio.framework.Velsavio;
import com.velsavio.newsfeed.Newsfeed;
import com.velsavio.newsfeed.NewsfeedGUI;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Starts the app as Android does, after clearing the singletons and statics that an earlier test
 * in the same sandbox left behind, and makes the calls that the host makes.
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

    /** Checks what every posted notification here has, and gives it for more checks. */
    public static Notification assertPosted(int id, String title, String text, Class<?> opens) {
        NotificationManager manager = (NotificationManager) Velsavio.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(id);
        assertEquals(title, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(opens.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return posted;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls NewsfeedGUI's static entry point as the native side does through JNI. */
    public static <T> T newsfeed(String name, ReflectionHelpers.ClassParameter<?>... args) {
        T result = ReflectionHelpers.callStaticMethod(NewsfeedGUI.class, name, args);
        idle();
        return result;
    }

    /** The newsfeed board's window; null while none is open. */
    public static PopupWindow board() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(Newsfeed.instance(), "gui"), "popup");
    }

    /** Hands an intent to the push service as the push library does, and waits for its work. */
    public static void push(Intent intent) {
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent);
        service.create().startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        service.get().onDestroy();
    }
}
