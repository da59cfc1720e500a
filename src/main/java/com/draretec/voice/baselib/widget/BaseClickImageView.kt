/*
 * Recomputes the image's alpha from the pressed and enabled states alone whenever either changes.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView used as a button: it dims while pressed and while disabled.
 */
class BaseClickImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        updateAlpha()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateAlpha()
    }

    private fun updateAlpha() {
        // Disabled wins over pressed, and an alpha set from outside is overwritten at the next
        // state change.
        alpha = if (!isEnabled) 0.4f else if (isPressed) 0.6f else 1f
    }
}
