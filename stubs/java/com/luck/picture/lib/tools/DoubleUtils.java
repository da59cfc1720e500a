// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {
    private static final long TIME = 800;
    private static long lastClickTime;

    private DoubleUtils() {
    }

    /** True for a click less than 800 ms after the last one let through. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long since = now - lastClickTime;
        if (lastClickTime != 0 && since >= 0 && since < TIME) return true;
        lastClickTime = now;
        return false;
    }
}
