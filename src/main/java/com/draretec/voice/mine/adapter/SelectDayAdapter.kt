/*
 * Lists a prop's price options as day counts and highlights the option passed in as current.
 */
package com.draretec.voice.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.PriceBean

/** The durations a prop is sold for; the current choice is marked. */
class SelectDayAdapter(data: List<PriceBean>, private val current: PriceBean?)
    : BaseQuickAdapter<PriceBean, BaseViewHolder>(R.layout.mine_item_select_day, data) {

    override fun convert(helper: BaseViewHolder, item: PriceBean) {
        helper.setText(R.id.mine_day_item, item.duration.toString() + mContext.getString(R.string.mine_my_dress_day))
        // Compares identity, not contents, so current must be an element of this same list; a
        // different PriceBean with equal values stays unmarked.
        helper.itemView.isSelected = item === current
    }
}
