/*
 * Rebuilds the text an edit would leave and accepts it when it is in range or can still grow into
 * range.
 */
package com.draretec.voice.baselib.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a number field hold only whole numbers from min to max: an edit that would leave another
 * value is refused, unless more digits could still bring it into range (an empty field stays allowed).
 */
class InputFilterMinMax(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        if (result.isEmpty()) return null
        // Returning "" drops the typed text and null keeps the edit; non-numbers such as "-", or
        // numbers too long for a Long, are refused.
        val value = result.toLongOrNull() ?: return ""
        return if (value in min..max || canGrowInto(value)) null else ""
    }

    private fun canGrowInto(value: Long): Boolean {
        if (value <= 0) return false
        var low = value
        var high = value
        // Each round appends one more digit. With min 10, max 99 and value 5, the bounds become
        // 50..59, which reach min while 50 is within max, so 5 is kept. Zero and negatives never
        // grow.
        while (low <= max) {
            if (high >= min) return true
            low *= 10
            high = high * 10 + 9
        }
        return false
    }
}
