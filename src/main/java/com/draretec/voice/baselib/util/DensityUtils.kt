/*
 * Converts dp to pixels with the density from Resources.getSystem(), not from a context. The Int
 * versions add 0.5 before truncating, so they round: 10.3 dp at density 3 is 30.9, 31.4 after the
 * addition, so 31 px. The Float dp2px does not round. getTextLength("ab中文") is 4 + 2 = 6.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.content.res.Resources

/**
 * dp to pixel conversions with the system display density.
 */
object DensityUtils {

    fun dpToPx(dp: Float): Int = DisplayUtils.dpToPx(dp)

    fun dpToPx(dp: Int): Int = DisplayUtils.dpToPx(dp.toFloat())

    fun dp2px(dp: Float): Int = DisplayUtils.dpToPx(dp)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    object DisplayUtils {

        fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

        fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
    }

    /** The text's display length: a CJK character counts 2, any other 1. */
    fun getTextLength(text: String?): Int = (text?.length ?: 0) + (text?.count { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN } ?: 0)
}
