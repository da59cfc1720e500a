/*
 * The open flag is the only state. Both switch methods go through setOpen, which mirrors the flag
 * into the view's selected state and redraws; onDraw then derives every size from the current
 * height.
 */
package com.draretec.voice.input.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

/**
 * The input bar's danmaku switch: a rounded track with a round thumb, the thumb on the right and
 * the track purple while open. It only shows its state; the owner's click listener flips it with
 * openSwitch and closeSwitch. It starts closed.
 */
class SySwitchView : View {

    private var open = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isClickable = true
    }

    fun isSwitchOpen(): Boolean = open

    fun openSwitch() {
        setOpen(true)
    }

    fun closeSwitch() {
        setOpen(false)
    }

    private fun setOpen(open: Boolean) {
        this.open = open
        // Selected follows open, so a selector background, or a parent reading isSelected, sees
        // the same state.
        isSelected = open
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // wrap_content gives a 40 x 22 dp switch
        val density = resources.displayMetrics.density
        // resolveSize keeps an exact size from the layout and otherwise takes 40 x 22 dp, capped
        // by any limit; at density 3 that is 120 x 66 px.
        setMeasuredDimension(resolveSize((40 * density).toInt(), widthMeasureSpec),
                resolveSize((22 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        track.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = ContextCompat.getColor(context, if (open) R.color.color_7b40ff else R.color.input_color_switch_off)
        canvas.drawRoundRect(track, radius, radius, paint)
        paint.color = ContextCompat.getColor(context, R.color.color_ffffff)
        val inset = height / 10f
        // A radius of half the height makes the track's ends round. At a 66 px height the thumb is
        // centred 33 px from one end, with radius 26.4 (33 less a tenth of the height).
        canvas.drawCircle(if (open) width - radius else radius, radius, radius - inset, paint)
    }
}
