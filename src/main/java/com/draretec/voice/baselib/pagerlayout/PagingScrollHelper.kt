/*
 * Each time scrolling goes idle, rounds the scroll offset to the nearest view width and
 * smooth-scrolls the rest of the way. It reports a page once when it differs from mPage, the last
 * page reported, which starts at 0.
 */
package com.draretec.voice.baselib.pagerlayout

import android.support.v7.widget.RecyclerView

/**
 * Makes a horizontally scrolled RecyclerView (HorizontalPageLayoutManager) turn whole pages: when a
 * scroll stops it settles on the nearest page and tells the listener the page index.
 */
class PagingScrollHelper {

    interface OnPageChangeListener {
        fun onPageChange(index: Int)
    }

    private var mListener: OnPageChangeListener? = null
    private var mPage = 0

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        mListener = listener
    }

    fun setUpRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || view.width == 0) return
                val offset = view.computeHorizontalScrollOffset()
                // Rounds to the nearest page: with a width of 1000, offset 1499 gives page 1 and
                // offset 1500 gives page 2.
                val page = (offset + view.width / 2) / view.width
                // The settle scroll ends in another idle state, which finds the offset on the page
                // and changes nothing.
                if (page * view.width != offset) view.smoothScrollBy(page * view.width - offset, 0)
                if (page != mPage) {
                    mPage = page
                    mListener?.onPageChange(page)
                }
            }
        })
    }
}
