/*
 * Runs the normal linear layout, but catches an IndexOutOfBoundsException from it and logs it
 * through LogUtils2 at error level.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.draretec.voice.baselib.util.LogUtils2

/**
 * A LinearLayoutManager that survives the RecyclerView "inconsistency detected" crash, which a list
 * changed while it lays out (a notify racing a layout pass) can raise: the pass is logged and skipped.
 */
class WrapContentLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            LogUtils2.e(e)
        }
    }
}
