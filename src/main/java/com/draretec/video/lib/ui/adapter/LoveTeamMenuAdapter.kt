/*
 * Binds the plans through BaseQuickAdapter. Selection lives in each bean's isSelected, so whoever
 * owns the list flips it and refreshes.
 */
package com.draretec.video.lib.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamMenuBean

/** The love team's plans to buy (VideoRoomLoveTeamFragment): name, coins and days; one is selected. */
class LoveTeamMenuAdapter(dataList: List<LoveTeamMenuBean>) :
    BaseQuickAdapter<LoveTeamMenuBean, BaseViewHolder>(R.layout.item_love_team_menu, dataList) {

    override fun convert(holder: BaseViewHolder, bean: LoveTeamMenuBean) {
        holder.setText(R.id.item_love_team_menu_name, bean.name)
        // Price and days form one label; for example, price 30 and days 7 show "30蜜豆/7天".
        holder.setText(R.id.item_love_team_menu_price, "${bean.price}蜜豆/${bean.days}天")
        holder.getView<android.view.View>(R.id.item_love_team_menu_layout).isSelected = bean.isSelected
        // A tap on the row reaches the adapter's child-click listener, not the item-click
        // listener.
        holder.addOnClickListener(R.id.item_love_team_menu_layout)
    }
}
