package com.draretec.voice.baselib.util

import android.content.res.Resources

/**
 * dp to pixel conversions with the system display density.
 */
object DensityUtils {

    object DisplayUtils {

        fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

        fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
    }
}
