/*
 * Reserves space after each item but the last in getItemOffsets and paints the drawable into that
 * space in onDraw; until setDrawable is called neither step does anything.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A divider drawn only between items: none before the first or after the last. HORIZONTAL puts
 * the divider below each item (a line across), VERTICAL to the right of it.
 */
class DrawableItemDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    private var drawable: Drawable? = null

    fun setDrawable(drawable: Drawable) {
        this.drawable = drawable
    }

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION counts as last and gets no divider. With no adapter itemCount is 0, so every
        // item counts as last. With 5 items, positions 0 to 3 get dividers.
        return position == RecyclerView.NO_POSITION || position >= (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable
        if (divider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == HORIZONTAL) {
            // The reserved gap matches the size drawn in onDraw, since both use the drawable's
            // intrinsic height, or its width for VERTICAL.
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            if (orientation == HORIZONTAL) {
                val top = child.bottom
                // The line starts at the child's bottom edge, inside the gap reserved below it,
                // and spans the parent's width within its padding.
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            } else {
                val left = child.right
                divider.setBounds(left, child.top, left + divider.intrinsicWidth, child.bottom)
            }
            divider.draw(c)
        }
    }
}
