/*
 * Letters are laid out in equal slices of the view's height, and the same slicing maps a touch
 * back to a letter, so drawing and hit-testing always agree.
 */
package com.draretec.voice.im.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The letter bar beside a list sorted by initial: touching a letter shows it in the header view
 * and tells the listener, which scrolls the list to that section.
 */
class IMSidebar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnSidebarScrollerListener {
        fun onSidebarScroller(content: String)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#7138EF")
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private var letters: List<String> = emptyList()
    private var listener: OnSidebarScrollerListener? = null
    private var headerTextView: TextView? = null

    fun setData(data: List<String>) {
        letters = data
        invalidate()
    }

    fun setOnSidebarScrollerListener(listener: OnSidebarScrollerListener) {
        this.listener = listener
    }

    fun setHeaderTextView(textView: TextView) {
        headerTextView = textView
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val cell = height.toFloat() / letters.size
        // Each letter is centred across the width, with its baseline 70% down its slice; with
        // height 520 and 26 letters, each slice is 20 px and letter 3 draws at y 74.
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, cell * i + cell * 0.7f, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A y of 105 on a 520 px bar with 26 letters gives 5.25, so the index is 5; a drag
                // above or below the bar is clamped to the first or last letter.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                headerTextView?.text = letters[index]
                headerTextView?.visibility = View.VISIBLE
                listener?.onSidebarScroller(letters[index])
            }
            else -> headerTextView?.visibility = View.GONE
        }
        // Consuming the down event is what lets the later move and up events arrive here.
        return true
    }
}
