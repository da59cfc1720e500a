/*
 * Passes a tag, a message and a throwable straight to Log.w.
 */
package com.letv.lepaysdk.utils;

import android.util.Log;

/** The SDK's warning log. */
public class LibLogger {
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
