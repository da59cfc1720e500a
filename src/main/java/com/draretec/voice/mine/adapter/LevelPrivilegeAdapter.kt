/*
 * Binds each VIP privilege to one row of the level screen; BaseQuickAdapter inflates the rows and
 * calls convert for each item, which loads the icon cropped to a circle and sets the name.
 */
package com.draretec.voice.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.ImgLoader
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.VipPrivilegeBean

/**
 * The privileges of the level screen: each one's icon and name.
 */
class LevelPrivilegeAdapter(data: List<VipPrivilegeBean>) : BaseQuickAdapter<VipPrivilegeBean, BaseViewHolder>(R.layout.mine_item_level_privilege, data) {

    override fun convert(helper: BaseViewHolder, item: VipPrivilegeBean) {
        ImgLoader.showCircleImg(item.icon, helper.getView(R.id.privilege_icon))
        helper.setText(R.id.privilege_name, item.name)
    }
}
