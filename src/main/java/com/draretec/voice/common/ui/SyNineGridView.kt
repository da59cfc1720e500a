/*
 * Lays out up to nine child views in a three-column grid of square cells separated by a 4 dp gap.
 * setAdapter reuses children the adapter hands back, trims extras, and attaches listeners that
 * report the cell index. onMeasure derives the cell side and row count from the width alone, and
 * onLayout places each child by its index.
 */
package com.draretec.voice.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.draretec.voice.baselib.util.DensityUtils

/**
 * Up to nine views from a NineGridAdapter in rows of three square cells; a tap on a cell reports
 * its index to onItemClick.
 */
class SyNineGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    interface NineGridAdapter<T> {
        fun getItem(position: Int): T?
        fun getCount(): Int
        fun getView(position: Int, convertView: View?): View
        fun getItems(): List<T>?
    }

    private val spacing = DensityUtils.dp2px(4f)
    var onItemClick: ((Int) -> Unit)? = null

    fun setAdapter(adapter: NineGridAdapter<*>) {
        // Items past the ninth are never shown.
        val count = Math.min(adapter.getCount(), 9)
        // Extra children are removed from the end, so the indices below count stay in place for
        // reuse.
        while (childCount > count) removeViewAt(childCount - 1)
        for (i in 0 until count) {
            val old = if (i < childCount) getChildAt(i) else null
            val child = adapter.getView(i, old)
            // The adapter may hand back convertView to reuse it; only a different view replaces
            // the old one at the same index.
            if (child !== old) {
                if (old != null) removeViewAt(i)
                addView(child, i)
            }
            // Each iteration captures its own i, so every cell reports its own index.
            child.setOnClickListener { onItemClick?.invoke(i) }
        }
        requestLayout()
    }

    /**
     * Two gaps across three cells. For example, width 300 px with a 12 px spacing gives (300 - 24)
     * / 3 = 92 px.
     */
    private fun cell(width: Int) = (width - spacing * 2) / 3

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cell(width)
        // Rounds up, so 4 children make 2 rows.
        val rows = (childCount + 2) / 3
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
        }
        // With 4 children, cell 92 and spacing 12, the height is 2 * 92 + 12 = 196 px; no children
        // give a height of 0.
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cell + (rows - 1) * spacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cell(r - l)
        for (i in 0 until childCount) {
            // In the example above, index 4 sits at column 1, row 1, so its left and top are both
            // 104.
            val left = (i % 3) * (cell + spacing)
            val top = (i / 3) * (cell + spacing)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }
}
