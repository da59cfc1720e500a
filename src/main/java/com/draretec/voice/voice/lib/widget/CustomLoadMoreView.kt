/*
 * Maps the adapter's load-more footer to the views in common_load_more_footer. Each method returns
 * an id that must exist in that layout.
 */
package com.draretec.voice.voice.lib.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.draretec.voice.voice.lib.R

/**
 * The lists' load-more footer (common_load_more_footer): loading, failed, no more.
 */
class CustomLoadMoreView : LoadMoreView() {

    /**
     * The layout inflated for the footer.
     */
    override fun getLayoutId(): Int = R.layout.common_load_more_footer

    /**
     * The view shown while the next page loads.
     */
    override fun getLoadingViewId(): Int = R.id.common_load_more_loading

    /**
     * The view shown after a failed load.
     */
    override fun getLoadFailViewId(): Int = R.id.common_load_more_fail

    /**
     * The view shown when no more pages remain.
     */
    override fun getLoadEndViewId(): Int = R.id.common_load_more_end
}
