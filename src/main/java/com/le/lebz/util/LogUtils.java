/*
 * Wraps android.util.Log. The default tag is "lebz", and every call is dropped unless
 * Constants.DEBUG is on, so release builds log nothing.
 */
package com.le.lebz.util;

import android.util.Log;

import com.le.lebz.common.Constants;

/**
 * The SDK's log, under the tag "lebz" unless one is given; silent when Constants.DEBUG is off.
 */
public class LogUtils {
    private static final String TAG = "lebz";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (Constants.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Constants.DEBUG) Log.e(tag, String.valueOf(msg));
    }

    /**
     * i has no tag overload and always logs under "lebz".
     */
    public static void i(String msg) {
        if (Constants.DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (Constants.DEBUG) Log.v(tag, String.valueOf(msg));
    }
}
