package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.util.Log;

/**
 * The app's log: android.util.Log under one tag. Debug lines are written only while the tag is
 * loggable at DEBUG level (for example after "adb shell setprop log.tag.Verve DEBUG").
 */
public class Logger {
    private static final String TAG = "Verve";

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logDebug(String message) {
        if (isDebugEnabled()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logWarning(String message, Exception e) {
        Log.w(TAG, String.valueOf(message), e);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
