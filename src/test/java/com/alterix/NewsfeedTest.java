/*
 * Tests the newsfeed through NewsfeedGUI's static entry points, called by reflection as the native
 * side does. Images come from a local ImageServer over src/test/resources/cdn, and AsyncTask work
 * runs inline. preload registers a message id with a landscape and a portrait image URL, an upsell
 * flag and button text, and showBoard opens the board for a list of ids. The tests then inspect
 * the board's PopupWindow and its views, and compare the native callbacks recorded in NativeCalls,
 * in order.
 */
package com.alterix;

import static com.alterix.AppStart.assertNativeCalls;
import static com.alterix.AppStart.board;
import static com.alterix.AppStart.idle;
import static com.alterix.AppStart.newsfeed;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterix.host.ImageServer;
import com.alterix.host.NativeCalls;
import com.simple.customactivity.CustomActivity;
import com.velsavio.mcservices.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {
    /**
     * The two calls expected each time the board closes, in this order.
     */
    private static final String[] DISMISSED = {"newsfeedBoardWillDisappear()", "newsfeedBoardDidDisappear()"};

    private ActivityController<CustomActivity> app;
    private ImageServer server;
    private String land;
    private String port;
    private String missing;

    @Before
    public void start() throws Exception {
        app = AppStart.launch();
        // Runs AsyncTask work on the calling thread, so a preload's downloads and callbacks finish
        // before preloadMessage returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new ImageServer(new File("src/test/resources/cdn"));
        land = server.url("/newsfeed/land.png");
        port = server.url("/newsfeed/port.png");
        // A path with no file behind it, so the server has no image to give.
        missing = server.url("/newsfeed/none.png");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void preload(int id, String landscape, String portrait, boolean upsell) {
        newsfeed("preloadMessage", from(int.class, id), from(String.class, landscape), from(String.class, portrait),
                from(boolean.class, upsell), from(String.class, "GET IT NOW"));
    }

    /** Shows the board after forgetting the earlier callbacks; its layout, or null when none shows. */
    private static View showBoard(int... ids) {
        // Clears earlier calls so the caller sees only the board's own calls. showBoard is
        // expected to return true even when no board opens, as the null cases below show.
        NativeCalls.calls.clear();
        assertTrue(newsfeed("showBoard", from(int[].class, ids)));
        return board() == null ? null : board().getContentView();
    }

    private static void click(View board, int id) {
        board.findViewById(id).performClick();
        idle();
    }

    @Test
    public void preloadStoresEachServedImage() {
        preload(1, land, port, true);
        // newsfeedMessageLoaded comes once per image served, so two images give two calls for id
        // 1.
        assertNativeCalls("newsfeedMessageLoaded(1)", "newsfeedMessageLoaded(1)");
        preload(2, "", missing, true);
        // An empty URL and a path with no file bring no loaded call.
        assertNativeCalls();
    }

    @Test
    public void queriesFollowTheOrientationAndTheLoadedImages() {
        preload(1, land, port, true);
        preload(2, land, "", true);
        preload(3, "", missing, true);
        // In the default portrait orientation only message 1 has a portrait image. Message 2 has
        // only a landscape one and message 3 has none, so the count is 1.
        assertEquals(1, (int) newsfeed("loadedMessagesCount"));
        assertArrayEquals(new int[] {1}, newsfeed("getLoadedMessages"));
        assertTrue(newsfeed("hasReadyMessages"));

        // In landscape, messages 1 and 2 both have an image. The order is not checked, so the
        // result is sorted first.
        RuntimeEnvironment.setQualifiers("+land");
        int[] landscape = newsfeed("getLoadedMessages");
        Arrays.sort(landscape);
        assertArrayEquals(new int[] {1, 2}, landscape);

        // After clearing, message 3 alone, with no usable image, leaves nothing ready.
        newsfeed("clearNewsfeedMessages");
        preload(3, "", missing, true);
        assertFalse(newsfeed("hasReadyMessages"));
    }

    @Test
    public void boardShowsTheFirstMessageSizedByTheRules() {
        preload(1, land, port, true);
        preload(2, land, "", true);
        // Id 99 is unknown and message 2 has no portrait image, so the first message shown is 1,
        // the first id in the list with an image for this orientation.
        View board = showBoard(99, 2, 1);
        assertNativeCalls("newsfeedBoardWillAppear()", "newsfeedBoardDidAppear()", "newsfeedMessageDisplayed(1)");
        assertTrue(newsfeed("isShowingNews"));
        assertTrue(board().isShowing());
        // The height is 94% of the display height, rounded: on an 800 px tall display, 0.94 × 800
        // = 752.0, which rounds to 752.
        assertEquals(300, board().getWidth());
        assertEquals(Math.round(0.94f * app.get().getResources().getDisplayMetrics().heightPixels), board().getHeight());
        ImageButton image = board.findViewById(R.id.newsfeed_imageview_content);
        // The content button holds the decoded image, 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("GET IT NOW", ((TextView) board.findViewById(R.id.newsfeed_action_button_text)).getText().toString());
        preload(3, land, missing, true);
        assertNotNull(showBoard(3));
    }

    @Test
    public void noBoardWithoutAShowableLoadedFirstMessage() {
        preload(1, land, "", true);
        preload(2, missing, missing, true);
        preload(3, land, null, true);
        // An empty list, an unknown id, a message with no portrait image, a message with no images
        // followed by one with no portrait image, and a null portrait URL: none of them may open a
        // board or make a native call.
        for (int[] ids : new int[][] {{}, {99}, {1}, {2, 1}, {3}}) {
            assertNull(showBoard(ids));
            assertNativeCalls();
            assertFalse(newsfeed("isShowingNews"));
        }
    }

    @Test
    public void pagingWrapsAtBothEndsAndHidesForOneMessage() {
        // Portrait images only, so all three messages can show in the default orientation.
        for (int id = 1; id <= 3; id++) preload(id, "", port, true);
        View board = showBoard(1, 2, 3);
        NativeCalls.calls.clear();
        // Starting on 1, three nexts show 2, 3, then wrap to 1. One prev from 1 wraps back to 3.
        for (int i = 0; i < 3; i++) click(board, R.id.newsfeed_button_next);
        click(board, R.id.newsfeed_button_prev);
        assertNativeCalls("newsfeedMessageDisplayed(2)", "newsfeedMessageDisplayed(3)",
                "newsfeedMessageDisplayed(1)", "newsfeedMessageDisplayed(3)");

        newsfeed("dismissNewsfeedBoard");
        board = showBoard(1);
        // With a single message, both paging buttons are hidden.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.newsfeed_button_next).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.newsfeed_button_prev).getVisibility());
    }

    @Test
    public void getItReportsTheCurrentMessageAndHidesWithoutUpsell() {
        preload(1, "", port, true);
        preload(2, "", port, false);
        View board = showBoard(1, 2);
        NativeCalls.calls.clear();
        click(board, R.id.newsfeed_button_get_it_now);
        click(board, R.id.newsfeed_imageview_content);
        // The get-it-now button and a tap on the image both report the current message, 1.
        assertNativeCalls("newsfeedMessageGetItPressed(1)", "newsfeedMessageGetItPressed(1)");
        assertEquals(View.VISIBLE, board.findViewById(R.id.newsfeed_button_get_it_now).getVisibility());
        click(board, R.id.newsfeed_button_next);
        // Message 2 has upsell off, so moving to it hides get-it-now.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.newsfeed_button_get_it_now).getVisibility());
    }

    @Test
    public void closeDismissAndActivityStopEachCloseTheBoard() {
        preload(1, "", port, true);
        for (int way = 0; way < 3; way++) {
            View board = showBoard(1);
            PopupWindow shown = board();
            NativeCalls.calls.clear();
            if (way == 0) click(board, R.id.newsfeed_button_close);
            if (way == 1) newsfeed("dismissNewsfeedBoard");
            // Stopping the activity must close the board with the same two calls as the close
            // button and dismissNewsfeedBoard.
            if (way == 2) app.pause().stop();
            assertNativeCalls(DISMISSED);
            assertFalse(shown.isShowing());
            assertFalse(newsfeed("isShowingNews"));
        }
    }

    @Test
    public void removeClosesTheBoardAndClearDropsAll() {
        preload(1, "", port, true);
        preload(2, "", port, true);
        showBoard(1, 2);
        NativeCalls.calls.clear();
        // Removing message 1 while the board shows it closes the board. Message 2 stays loaded.
        newsfeed("removeNewsfeedMessage", from(int.class, 1));
        assertNativeCalls(DISMISSED);
        assertArrayEquals(new int[] {2}, newsfeed("getLoadedMessages"));
        newsfeed("clearNewsfeedMessages");
        assertEquals(0, (int) newsfeed("loadedMessagesCount"));
    }
}
