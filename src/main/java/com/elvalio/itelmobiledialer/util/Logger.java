package com.elvalio.itelmobiledialer.util;

import android.util.Log;

/**
 * Static logging under a caller-given tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
