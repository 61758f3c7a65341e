/*
 * Replaces Newsfeed's native callbacks, which would need the game's JNI library, with a record in
 * NativeCalls of each call as name(arguments).
 */
package com.alterix.host;

import com.velsavio.newsfeed.Newsfeed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of Newsfeed: records each board and message callback in
 * NativeCalls.
 */
@Implements(Newsfeed.class)
public class ShadowNewsfeed {
    @Implementation
    protected void newsfeedMessageLoaded(int messageID) {
        NativeCalls.record("newsfeedMessageLoaded", messageID);
    }

    @Implementation
    protected void newsfeedBoardWillAppear() {
        NativeCalls.record("newsfeedBoardWillAppear");
    }

    @Implementation
    protected void newsfeedBoardDidAppear() {
        NativeCalls.record("newsfeedBoardDidAppear");
    }

    @Implementation
    protected void newsfeedMessageDisplayed(int messageID) {
        NativeCalls.record("newsfeedMessageDisplayed", messageID);
    }

    @Implementation
    protected void newsfeedMessageGetItPressed(int messageID) {
        NativeCalls.record("newsfeedMessageGetItPressed", messageID);
    }

    @Implementation
    protected void newsfeedBoardWillDisappear() {
        NativeCalls.record("newsfeedBoardWillDisappear");
    }

    @Implementation
    protected void newsfeedBoardDidDisappear() {
        NativeCalls.record("newsfeedBoardDidDisappear");
    }
}
