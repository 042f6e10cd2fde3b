// Stand-in for the maker's ad SDK (com.garrotor.advert): its logger, writing to the Android log.
package com.garrotor.advert;

import android.util.Log;

/**
 * The ad SDK's log, under one tag.
 */
public final class AdSdkLogger {

    private static final String TAG = "VerveAdSDK";

    private AdSdkLogger() {
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
