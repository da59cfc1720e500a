/*
 * Gives every item the same inset on all four sides, so two neighbours sit 10dp apart and the
 * outer items sit 5dp from the list's edge.
 */
package com.draretec.voice.order.decoration

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.util.DensityUtils

/** The gaps of the order hall's two-column grid (OrderPageAdapter's home items). */
class ListItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    private val gap = DensityUtils.dp2px(5f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap, gap, gap, gap)
    }
}
