package com.alterix.host;

import com.velsavio.rate.Rate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of Rate: records each session callback in NativeCalls.
 */
@Implements(Rate.class)
public class ShadowRate {
    @Implementation
    protected static void sessionStarted() {
        NativeCalls.record("sessionStarted");
    }

    @Implementation
    protected static void sessionStopped() {
        NativeCalls.record("sessionStopped");
    }
}
