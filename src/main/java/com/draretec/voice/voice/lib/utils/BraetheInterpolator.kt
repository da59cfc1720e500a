/*
 * Maps animation progress to a breathing pulse. Output rises along a sine curve from 0 to 1 over
 * the first third of the input, then falls back to 0 along a squared sine over the remaining two
 * thirds.
 */
package com.draretec.voice.voice.lib.utils

import android.animation.TimeInterpolator

class BraetheInterpolator : TimeInterpolator {

    override fun getInterpolation(input: Float): Float {
        var input = input
        input *= 6f
        val rate1 = 1f / 3f
        val rate2 = 1 - rate1
        val line1 = rate1 * 6f / 2f
        val line2 = (3 - rate1) * 6f / 2f
        // The input is scaled to 0..6, with line1 = 1 and line2 = 8, so the curve splits at scaled
        // 2. Input 0 gives 0, scaled 2 gives 1, scaled 4 gives 0.25, and an input of 1 or more
        // gives 0.
        return if (input >= 0 && input < (1 - rate2) * 6) {
            val tmpX = input - line1 - 0f
            (0.5f + 0.5 * Math.sin((3.1416f / (rate1 * 6f) * tmpX).toDouble())).toFloat()
        } else if (input >= (1 - rate2) * 6 && input < 6) {
            val tmpX = input - line2 - 0f
            Math.pow((0.5f + 0.5 * Math.sin((3.1416f / (rate2 * 6f) * tmpX).toDouble())), 2.0).toFloat()
        } else {
            0f
        }
    }
}
