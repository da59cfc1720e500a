/*
 * Computes each item's offsets from its column, so neighbouring items split every gap and each gap
 * adds up to the full space.
 */
package com.draretec.voice.baselib.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing for a grid of spanCount columns: horizontalSpace between columns, verticalSpace
 * between rows, and around the edges too when includeEdge.
 */
class SpaceItemDecoration(
        private val spanCount: Int,
        private val horizontalSpace: Int,
        private val verticalSpace: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        if (includeEdge) {
            // With 3 columns and horizontalSpace 30, left/right are 30/10, 20/20 and 10/30, so
            // each gap is 10+20 = 30 and both edges get 30.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount
            outRect.right = (column + 1) * horizontalSpace / spanCount
            if (position < spanCount) outRect.top = verticalSpace
            outRect.bottom = verticalSpace
        } else {
            // Without edges the same columns get 0/20, 10/10 and 20/0.
            outRect.left = column * horizontalSpace / spanCount
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount
            // Only rows after the first get a top gap, and no row gets a bottom one.
            if (position >= spanCount) outRect.top = verticalSpace
        }
    }
}
