/*
 * Records each MessageBox dialog callback in NativeCalls as name(arguments), in call order, and
 * does nothing else with it.
 */
package com.alterix.host;

import com.velsavio.rate.MessageBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of MessageBox: records each dialog callback in NativeCalls.
 */
@Implements(MessageBox.class)
public class ShadowMessageBox {
    @Implementation
    protected void ratePopupWillAppear(long reference) {
        NativeCalls.record("ratePopupWillAppear", reference);
    }

    @Implementation
    protected void ratePopupDidAppear(long reference) {
        NativeCalls.record("ratePopupDidAppear", reference);
    }

    @Implementation
    protected void ratePopupWillDisappear(long reference) {
        NativeCalls.record("ratePopupWillDisappear", reference);
    }

    @Implementation
    protected void ratePopupDidDisappear(long reference) {
        NativeCalls.record("ratePopupDidDisappear", reference);
    }

    @Implementation
    protected void handleButtonPressNative(long reference, int msgId, int buttonIndex) {
        NativeCalls.record("handleButtonPressNative", reference, msgId, buttonIndex);
    }
}
