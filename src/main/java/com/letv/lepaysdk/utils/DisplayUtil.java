/*
 * Converts dp to whole pixels using the screen density.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

/** dp to pixels for the cashier's dialogs. */
public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, and
        // adding 0.5 gives 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
