/*
 * Binds each skill of an order person into one list row. BaseQuickAdapter calls convert for each
 * row, and convert hands off to bindSkillItem, which loads the icon and fills in the name, price
 * and a status label.
 */
package com.draretec.voice.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.OrderSkillBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.order.R

class OrderPersonSkillAdapter(data: List<OrderSkillBean>) :
    BaseQuickAdapter<OrderSkillBean, BaseViewHolder>(R.layout.item_order_person_skill, data) {
    override fun convert(helper: BaseViewHolder?, item: OrderSkillBean?) {
        bindSkillItem(helper, item)
    }

    protected open fun bindSkillItem(holder: BaseViewHolder?, bean: OrderSkillBean?) {
        if (holder != null) {
            ImageLoader.showImg(
                bean?.skillImg,
                holder.getView(R.id.item_person_skill_icon) as ImageView
            )
            holder.setText(R.id.item_person_skill_name, bean?.skillName)
            holder.setText(R.id.item_person_skill_price, bean?.price)
            // Rows are reused, so every status value sets the label, including 1 and null. 0 shows
            // paused taking orders, 2 shows review rejected, 3 shows under review, and any other
            // value clears the label.
            when (bean?.status) {
                0 -> holder.setText(R.id.item_person_skill_status, "暂停接单")
                2 -> holder.setText(R.id.item_person_skill_status, "审核不通过")
                3 -> holder.setText(R.id.item_person_skill_status, "审核中")
                else -> holder.setText(R.id.item_person_skill_status, "")
            }
        }
    }
}
