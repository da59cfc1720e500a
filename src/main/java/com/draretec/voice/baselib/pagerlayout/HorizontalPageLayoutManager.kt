/*
 * Positions every item at once on a grid of pages, each pageWidth wide, and keeps one horizontal
 * offset, offsetX, that both layout and scrolling subtract. Scrolling clamps offsetX to the last
 * page's start and shifts the laid-out children. The scroll computations report a page-wide extent
 * and the total range.
 */
package com.draretec.voice.baselib.pagerlayout

import android.support.v7.widget.RecyclerView

/**
 * Lays items out in pages of rows x columns, the pages side by side, scrolled horizontally (the gift
 * and emoji grids of the room). Every item is laid out; the lists are small.
 */
class HorizontalPageLayoutManager(private val rows: Int, private val columns: Int) : RecyclerView.LayoutManager() {

    private var offsetX = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally(): Boolean = true

    private fun pageWidth() = width - paddingLeft - paddingRight

    /**
     * Ceiling division: with 2 rows x 4 columns, 7 items give (7 + 7) / 8 = 1 page and 9 items
     * give 2.
     */
    private fun pages() = (itemCount + rows * columns - 1) / (rows * columns)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0 || width == 0) return
        // Clamping keeps a kept offset valid after the item count or the width shrinks.
        offsetX = offsetX.coerceIn(0, maxOf(0, (pages() - 1) * pageWidth()))
        val cellW = pageWidth() / columns
        val cellH = (height - paddingTop - paddingBottom) / rows
        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            val page = i / (rows * columns)
            val index = i % (rows * columns)
            // Item 9 with 2 rows x 4 columns is page 1, index 1, which is column 1 of row 0. It
            // sits one pageWidth plus one cell to the right of item 0, less offsetX.
            val left = paddingLeft + page * pageWidth() + (index % columns) * cellW - offsetX
            val top = paddingTop + (index / columns) * cellH
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(cellW, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(cellH, android.view.View.MeasureSpec.EXACTLY))
            layoutDecorated(view, left, top, left + cellW, top + cellH)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val max = maxOf(0, (pages() - 1) * pageWidth())
        // moved is the part of dx that fits between 0 and the last page's start. Returning less
        // than dx tells RecyclerView that an edge was hit.
        val moved = (offsetX + dx).coerceIn(0, max) - offsetX
        offsetX += moved
        offsetChildrenHorizontal(-moved)
        return moved
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = pages() * pageWidth()

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = pageWidth()
}
