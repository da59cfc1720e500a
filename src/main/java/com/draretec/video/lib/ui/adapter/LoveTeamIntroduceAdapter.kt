/*
 * Binds each card through BaseQuickAdapter, taking its title, description and background resource
 * straight from the bean.
 */
package com.draretec.video.lib.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamIntroduceBean

/** The love team's introduction cards shown to a user not yet in the team. */
class LoveTeamIntroduceAdapter(dataList: List<LoveTeamIntroduceBean>) :
    BaseQuickAdapter<LoveTeamIntroduceBean, BaseViewHolder>(R.layout.item_love_team_introduce, dataList) {

    override fun convert(holder: BaseViewHolder, bean: LoveTeamIntroduceBean) {
        holder.setText(R.id.item_love_team_introduce_title, bean.title)
        holder.setText(R.id.item_love_team_introduce_des, bean.des)
        // bg is a drawable resource id; the bean's default of 0 clears the background instead of
        // setting one.
        holder.setBackgroundRes(R.id.item_love_team_introduce_layout, bean.bg)
    }
}
