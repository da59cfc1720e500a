/*
 * Shows or hides a text badge from a user's fansLoveStatus, or shows it with a given team name and
 * level.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.support.v7.widget.AppCompatTextView
import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The true-love badge before a user's name: shown while the user is a true-love fan
 * (fansLoveStatus "1").
 */
class SyTrueLoveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatTextView(context, attrs) {

    init {
        // The colour string is read as ARGB, so its leading FF is full opacity.
        setTextColor(Color.parseColor("#FFFF40E8"))
        textSize = 10f
    }

    fun setLevel(user: SyUserBean?) {
        // A null user or any other status hides the badge; the old text stays but is not seen.
        if (user?.fansLoveStatus == "1") {
            text = "真爱"
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /** The badge of a love team member: the team's name and the member's level. */
    fun setNameAndLevel(name: String, level: String) {
        text = "$name Lv$level"
        visibility = View.VISIBLE
    }
}
