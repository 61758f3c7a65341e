/*
 * Robolectric tests that feed push intents through AppStart.push and read back, through the shadow
 * NotificationManager, what the app posted. Each test works on a freshly launched CustomActivity
 * whose notification service is fetched in start(). The number before "//" in a title picks the
 * kind of push: 1 or none gives a text notification, 2 a picture that must first be downloaded,
 * and 3 posts nothing. The picture test points the JVM's HTTP proxy at a local ImageServer, so
 * noProxy() clears those properties after each test.
 */
package com.alterix;

import static com.alterix.AppStart.push;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alterix.host.ImageServer;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The launched activity's service, so that shadowOf on it lists exactly what this run posted.
     */
    private NotificationManager notifications;

    @Before
    public void start() {
        notifications = (NotificationManager) AppStart.launch().get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void noProxy() {
        // HttpURLConnection honours these properties, so leaving them set would send later
        // downloads to a stopped local server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Takes the extra keys as arguments so that both the lower-case and the capitalised key pairs
     * can be tried.
     */
    private static Intent message(String titleKey, String title, String messageKey, String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(titleKey, title).putExtra(messageKey, message);
    }

    /** The push notification, under id 0, with the app icon as its large icon. */
    private static Notification posted(String title, String text) {
        Notification posted = AppStart.assertPosted(0, title, text, CustomActivity.class);
        assertNotNull(posted.getLargeIcon());
        return posted;
    }

    @Test
    public void registrationReachesGCMManager() {
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-123"));
        assertEquals("reg-123", GCMManager.getInstance().GetRegistrationId());
    }

    @Test
    public void textPushesReplaceEachOtherUnderIdZero() {
        // The "1//" tag is stripped from the title, and the message is also set as the big-text
        // body.
        push(message("contentTitle", "1//Match day", "message", "Your team plays now"));
        Notification posted = posted("Match day", "Your team plays now");
        assertEquals("Your team plays now", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // An untagged title is shown as it is.
        push(message("contentTitle", "Kick-off", "message", "Untagged"));
        posted("Kick-off", "Untagged");
        push(message("Title", "1//Final", "Message", "Other keys"));
        posted("Final", "Other keys");
        // All three pushes used id 0, so each one replaced the last and only one remains.
        assertEquals(1, shadowOf(notifications).size());

        // Cancelling first means a count of 0 afterwards can only come from the "3//" push posting
        // nothing.
        notifications.cancelAll();
        push(message("contentTitle", "3//Anything", "message", "Unknown type"));
        assertEquals(0, shadowOf(notifications).size());
        // A null title still posts under id 0.
        push(message("Title", null, "Message", "No title"));
        assertNotNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void picturePushDownloadsThroughTheProxyOrPostsNothing() throws Exception {
        ImageServer server = new ImageServer(new File("src/test/resources/cdn"));
        // The proxy is pointed at a port whose server is stopped at once, so the image download
        // fails and the push must post nothing.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        server.stop();
        push(message("contentTitle", "2//Battle", "message", "No server"));
        assertNull(shadowOf(notifications).getNotification(0));

        // A new server binds a new free port, so the proxy port is set again.
        server = new ImageServer(new File("src/test/resources/cdn"));
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        push(message("contentTitle", "2//Battle", "message", "A rival challenges you"));
        // The server is stopped before the notification is checked, so the test expects push to
        // finish its download before returning.
        server.stop();
        Notification posted = posted("Battle", "A rival challenges you");
        assertEquals(256, ((Bitmap) posted.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        // The sound keeps its CDN URL rather than the proxy's address.
        assertEquals(Uri.parse("http://cdn.example/push/noti_1.wav"), posted.sound);
    }
}
