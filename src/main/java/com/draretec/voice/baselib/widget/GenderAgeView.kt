/*
 * Turns a gender code and an age into a coloured text badge: a sign, then the age when it is
 * positive.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.support.v7.widget.AppCompatTextView

/**
 * Gender and age badge: gender 1 male (blue ♂), 2 female (pink ♀), else no sign.
 */
class GenderAgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        textSize = 10f
        setPadding(8, 0, 8, 0)
    }

    fun setGenderAge(gender: Int, age: Int) {
        val sign = when (gender) { 1 -> "♂"; 2 -> "♀"; else -> "" }
        // Any gender but 2 gets the blue background, even with no sign.
        setBackgroundColor(Color.parseColor(if (gender == 2) "#FF6FA5" else "#4FA8FF"))
        // Example: gender 2 with age 23 gives "♀23"; an unknown gender with age 0 gives empty
        // text.
        text = if (age > 0) "$sign$age" else sign
    }
}
