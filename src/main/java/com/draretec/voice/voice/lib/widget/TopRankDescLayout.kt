/*
 * Builds a centred vertical layout in code, a name line over a value line; bindData fills both
 * from a TopUserBean and returns the layout for chaining.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.draretec.voice.gift.lib.bean.TopUserBean

/**
 * The name and gift value under one of a rank's first three places.
 */
class TopRankDescLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val nameView = TextView(context)
    val valueView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Kotlin reads these hex literals as Long, so toInt turns them into the ARGB Int that
        // setTextColor takes.
        nameView.setTextColor(0xFFFFFFFF.toInt())
        valueView.setTextColor(0xFFFFE08A.toInt())
        addView(nameView)
        addView(valueView)
    }

    /** Shows the user; isFans counts the value in 蜜豆 (given), otherwise in 蜜糖 (received). Returns itself. */
    fun bindData(bean: TopUserBean, isFans: Boolean): TopRankDescLayout {
        nameView.text = bean.username
        // The unit follows the number with no space.
        valueView.text = "${bean.sum}" + if (isFans) "蜜豆" else "蜜糖"
        return this
    }
}
