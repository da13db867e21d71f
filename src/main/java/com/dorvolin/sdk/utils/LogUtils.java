/*
 * Writes debug and error lines to logcat under one tag; e is a second name for logError.
 */
package com.dorvolin.sdk.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "DorvolinSdk";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message) {
        logError(message);
    }
}
