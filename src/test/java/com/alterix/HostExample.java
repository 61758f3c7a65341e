package com.alterix;

import com.simple.customactivity.CustomActivity;
import com.velsavio.framework.Velsavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part under Robolectric. It launches CustomActivity as Android would,
 * then makes the game's calls into this code and prints what comes back.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        CustomActivity activity = AppStart.launch().get();
        System.out.println("Started; Velsavio.getActivity(): " + Velsavio.getActivity().getClass().getName());
    }
}
