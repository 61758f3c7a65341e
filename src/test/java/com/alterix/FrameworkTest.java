package com.alterix;

import static org.junit.Assert.assertSame;

import com.simple.customactivity.CustomActivity;
import com.velsavio.framework.Velsavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void launchingCustomActivityHandsItToTheFramework() {
        CustomActivity activity = AppStart.launch().get();
        assertSame(activity, Velsavio.getActivity());
    }
}
