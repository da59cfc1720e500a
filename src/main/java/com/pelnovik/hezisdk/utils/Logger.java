/*
 * Wraps android.util.Log behind a global switch, with log writing at info level and d at debug
 * level.
 */
package com.pelnovik.hezisdk.utils;

import android.util.Log;

/**
 * The SDK's log: silent unless SdkApi.setDebugEnabled(true).
 */
public class Logger {

    public static boolean debugEnabled = false;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
