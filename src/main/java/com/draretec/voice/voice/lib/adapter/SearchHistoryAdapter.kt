/*
 * Each saved keyword fills one row's text; the given list's order is kept, since nothing here
 * sorts it.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.voice.lib.R

/**
 * The saved search keywords of SearchActivity, newest first; a tap searches the keyword again.
 */
class SearchHistoryAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.search_history_text, item)
    }
}
