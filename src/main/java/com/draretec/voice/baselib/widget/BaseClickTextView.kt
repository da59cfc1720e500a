/*
 * Saves the text's alpha when a press starts, shows 0.6 of it during the press and puts the saved
 * value back on release.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A TextView used as a button: it dims while pressed, then goes back to the alpha it had before
 * the press (so an alpha the caller set, e.g. for a disabled look, is kept).
 */
class BaseClickTextView : AppCompatTextView {

    private var restAlpha = 1f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setPressed(pressed: Boolean) {
        // Only a real change of state is handled; a second setPressed(true) would otherwise save
        // the dimmed alpha and lose the original.
        if (pressed != isPressed) {
            if (pressed) {
                // An alpha set during a press is replaced by this saved one on release.
                restAlpha = alpha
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
