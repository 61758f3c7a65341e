package com.kakao.api;

import android.util.Log;

/**
 * Stand-in for the Kakao SDK's logger, which no registry serves: hands debug lines to android.util.Log.
 */
public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void d(String message) {
        Log.d("Kakao", message);
    }
}
