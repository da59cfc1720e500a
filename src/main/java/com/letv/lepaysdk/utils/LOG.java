/*
 * Thin wrappers over android.util.Log with one fixed tag. String.valueOf turns a null message into
 * "null" before it reaches Log.
 */
package com.letv.lepaysdk.utils;

import android.util.Log;

/** The LePay SDK's log: debug, info and error lines under one tag. */
public class LOG {
    private static final String TAG = "LePaySDK";

    public static void logD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
