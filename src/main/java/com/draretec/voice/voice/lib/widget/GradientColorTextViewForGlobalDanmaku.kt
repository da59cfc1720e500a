/*
 * Paints the danmaku text with a horizontal gradient that spans the view's width.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** The text of a site-wide danmaku (DanmakuView), painted in a left-to-right colour gradient. */
class GradientColorTextViewForGlobalDanmaku @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt at every size change, so the gradient runs from the first colour at the left
        // edge to the second at the right edge. CLAMP keeps the end colours beyond that span.
        paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, 0xFFFFE259.toInt(), 0xFFFF40A5.toInt(), Shader.TileMode.CLAMP)
    }
}
