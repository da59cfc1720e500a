/*
 * Styles a text badge once with fixed colours and padding, then sets its size and label for each
 * id.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.support.v7.widget.AppCompatTextView

/**
 * A user's special ("best") id, shown as a gold "靓 id" badge.
 */
class BestIDView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.parseColor("#5A3A00"))
        setBackgroundColor(Color.parseColor("#FFD54F"))
        // Padding is in pixels, so it does not scale with screen density.
        setPadding(8, 0, 8, 0)
    }

    fun setBestID(id: String, useLargeStyle: Boolean = false) {
        // 14 sp for the large style, 11 sp otherwise.
        textSize = if (useLargeStyle) 14f else 11f
        text = "靓 $id"
    }
}
