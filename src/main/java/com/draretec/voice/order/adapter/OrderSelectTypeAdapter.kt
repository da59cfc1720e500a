/*
 * Renders a list of order type titles and highlights the one whose id matches lastSelect. convert
 * hands each row to bindTypeItem, which sets the title and then picks colors by comparing ids.
 */
package com.draretec.voice.order.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.order.R
import com.draretec.voice.order.bean.OrderTitleTypeBean

class OrderSelectTypeAdapter (
        data: List<OrderTitleTypeBean>,
        private val lastSelect: OrderTitleTypeBean?
) : BaseQuickAdapter<OrderTitleTypeBean, BaseViewHolder>(R.layout.item_order_select_type, data) {

    override fun convert(helper: BaseViewHolder?, item: OrderTitleTypeBean?) {
        bindTypeItem(helper, item)
    }

    protected open fun bindTypeItem(holder: BaseViewHolder?, bean: OrderTitleTypeBean?) {
        if (holder != null) {
            holder.setText(R.id.item_select_text, bean?.title)
            // Both branches set the text and background colors, so a reused row never keeps a
            // stale highlight. When lastSelect is null, only rows whose id evaluates to null
            // match.
            if (bean?.id == lastSelect?.id) {
                holder.setTextColor(R.id.item_select_text, Color.parseColor("#FF4D7F"))
                holder.setBackgroundColor(R.id.item_select_bg, Color.parseColor("#F5F5F5"))
            } else {
                holder.setTextColor(R.id.item_select_text, Color.parseColor("#999999"))
                holder.setBackgroundColor(R.id.item_select_bg, Color.parseColor("#FFFFFF"))
            }
        }
    }
}
