package com.alterix.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native side: the calls its shadows receive, in call order, each written
 * as name(arguments).
 */
public class NativeCalls {
    public static final List<String> calls = new ArrayList<String>();

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }
}
