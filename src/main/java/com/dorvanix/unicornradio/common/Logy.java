/*
 * Sends debug and error text to Logcat under one fixed tag, and String.valueOf logs a null message
 * as the text null.
 */
package com.dorvanix.unicornradio.common;

import android.util.Log;

/**
 * Logcat output under one tag.
 */
public class Logy {

    private static final String TAG = "UnicornRadio";

    public static void debugLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void errorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
