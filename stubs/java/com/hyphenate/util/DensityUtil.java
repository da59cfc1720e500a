// Stand-in for Hyphenate's com.hyphenate.util.DensityUtil (the IM SDK's dp helper), only what the app calls.
package com.hyphenate.util;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels at the context's screen density, rounded. */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
