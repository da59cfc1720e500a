/*
 * Adds a fixed gap after each item in a RecyclerView. The gap goes on the right in a horizontal
 * linear layout and at the bottom otherwise.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.util.DensityUtils

/**
 * The gap between the rows of a list (the room list: 10 dp) or between the cards of a horizontal
 * strip (the order cards: the space given).
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    /**
     * This constructor converts 10 dp to pixels.
     */
    constructor(context: Context?) : this(DensityUtils.dp2px(10f))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager
        // Any LinearLayoutManager subclass also counts, GridLayoutManager included.
        if (manager is LinearLayoutManager && manager.orientation == LinearLayoutManager.HORIZONTAL) {
            // Every item gets the gap, the last one included.
            outRect.right = space
        } else {
            outRect.bottom = space
        }
    }
}
