/*
 * Styles a text badge once, then shows or hides it and sets its label from level and privilege.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.support.v7.widget.AppCompatTextView

/**
 * A streamer's level badge; hidden for level -1 (not a streamer). A privilege above 0 is shown beside it.
 */
class SyModelLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#7B61FF"))
        textSize = 10f
        setPadding(8, 0, 8, 0)
    }

    fun setLevel(level: Int, privilege: Int = 0) {
        visibility = if (level < 0) View.GONE else View.VISIBLE
        // Example: level 3 with privilege 2 gives "主播Lv.3 ★2"; level 0 still shows, as "主播Lv.0".
        text = if (privilege > 0) "主播Lv.$level ★$privilege" else "主播Lv.$level"
    }
}
