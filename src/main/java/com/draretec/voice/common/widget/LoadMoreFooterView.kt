/*
 * Tells the adapter library which layout and which child views to show for the footer's loading,
 * failed and end states.
 */
package com.draretec.voice.common.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.draretec.voice.common.R

/**
 * The lists' load-more footer: loading, failed (tap to retry) and no-more texts.
 */
class LoadMoreFooterView : LoadMoreView() {
    /**
     * The four ids must all exist in this layout, because the library toggles each of them by its
     * id.
     */
    override fun getLayoutId(): Int = R.layout.common_load_more_footer

    override fun getLoadingViewId(): Int = R.id.common_load_more_loading

    override fun getLoadFailViewId(): Int = R.id.common_load_more_fail

    override fun getLoadEndViewId(): Int = R.id.common_load_more_end
}
