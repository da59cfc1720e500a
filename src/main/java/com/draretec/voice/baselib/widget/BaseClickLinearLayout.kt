/*
 * Dims a whole row by scaling its current alpha on press and putting the saved alpha back on
 * release.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout used as one clickable item: it dims while pressed, then goes back to the alpha it
 * had before the press.
 */
class BaseClickLinearLayout : LinearLayout {

    private var restAlpha = 1f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setPressed(pressed: Boolean) {
        // setPressed can arrive repeatedly with the same value; acting only on a change keeps
        // restAlpha from being overwritten by the dimmed value.
        if (pressed != isPressed) {
            if (pressed) {
                restAlpha = alpha
                // Example: alpha 0.5 becomes 0.3 while pressed and 0.5 again after.
                alpha = restAlpha * PRESSED_ALPHA
            } else {
                alpha = restAlpha
            }
        }
        super.setPressed(pressed)
    }

    companion object {
        private const val PRESSED_ALPHA = 0.6f
    }
}
