/*
 * Styles a text badge once and then only changes its label.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.support.v7.widget.AppCompatTextView

/**
 * A user's level badge ("Lv.N").
 */
class SyVipLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#FF8A3D"))
        textSize = 10f
        setPadding(8, 0, 8, 0)
    }

    fun setLevel(level: Int) {
        // Visibility is not touched, and any number shows as given: 0 gives "Lv.0".
        text = "Lv.$level"
    }
}
