/*
 * Gives every grid item the same inset on all four sides.
 */
package com.draretec.video.lib.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** The more panel's grid spacing: the same gap (8dp) around every entry. */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 4dp per side, converted by screen density, so neighbouring items sit 8dp apart; at
        // density 3 each side is 12px.
        val space = (view.resources.displayMetrics.density * 4).toInt()
        outRect.set(space, space, space, space)
    }
}
