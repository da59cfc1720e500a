/*
 * Gives every grid cell the same 5dp margin on all four sides.
 */
package com.draretec.voice.mine.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.util.DensityUtils

/** An even gap around the cells of a grid. */
class GridSpaceItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each cell takes 5dp per side, so two neighbouring cells are 10dp apart while the outer
        // edges get 5dp.
        val space = DensityUtils.dp2px(5f)
        outRect.set(space, space, space, space)
    }
}
