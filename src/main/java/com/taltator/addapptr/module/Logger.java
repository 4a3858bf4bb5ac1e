package com.taltator.addapptr.module;

import android.util.Log;

/**
 * The SDK's log, tagged "AATKit".
 */
public final class Logger {

    private static final String TAG = "AATKit";

    private Logger() {
    }

    public static boolean isLoggable(final int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void v(final Object caller, final String message) {
        Log.v(TAG, caller.getClass().getSimpleName() + ": " + message);
    }
}
