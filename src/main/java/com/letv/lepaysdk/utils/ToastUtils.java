/*
 * Shows the toast through the application context, so the toast holds no reference to the activity
 * that asked for it.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** The cashier's short toasts; an empty text or a gone context shows nothing. */
public class ToastUtils {
    public static void makeText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
