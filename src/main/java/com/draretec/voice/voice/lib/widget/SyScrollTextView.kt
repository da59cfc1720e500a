/*
 * Runs a TextView marquee on demand: startScroll turns on marquee ellipsizing and selection, and
 * the isFocused override reports focus while the flag is set, so the marquee keeps going without
 * the view holding real focus.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * A one-line notice text of the room list's switcher that scrolls sideways (a marquee) between
 * startScroll and pauseScroll/stopScroll.
 */
class SyScrollTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private var scrolling = false

    /** Starts scrolling the text from its start. */
    fun startScroll() {
        scrolling = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 makes the marquee repeat without limit.
        marqueeRepeatLimit = -1
        isSelected = true
    }

    /** Holds the text where it is. */
    fun pauseScroll() {
        scrolling = false
        isSelected = false
    }

    /** Stops scrolling; the text shows from its start again. */
    fun stopScroll() {
        scrolling = false
        isSelected = false
        // Resets the view's scroll offset so the first character shows again.
        scrollTo(0, 0)
    }

    override fun isFocused(): Boolean = scrolling || super.isFocused()
}
