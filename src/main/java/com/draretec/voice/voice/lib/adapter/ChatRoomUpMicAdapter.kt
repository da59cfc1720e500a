/*
 * Binds each user to a row showing a 1-based rank, name, id, gender and age, level, round avatar
 * and avatar box, and routes taps on the row's up-mic button to the adapter's child click
 * listener.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.voice.lib.R

class ChatRoomUpMicAdapter(data: List<SyUserBean>)
    : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_chatroom_upmic, data) {

    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        helper.apply {
            // adapterPosition is 0-based, so the first row shows 1.
            setText(R.id.item_chatroom_upmic_num, (adapterPosition + 1).toString())
            setText(R.id.item_chatroom_upmic_name, item.username)
            setText(R.id.item_chatroom_upmic_id, "ID:${item.userid}")
            getView<GenderAgeView>(R.id.item_chatroom_upmic_gender_age).setGenderAge(item.gender, item.age)
            ImageLoader.showCircleImg(item.avatar_imgurl, getView(R.id.item_chatroom_upmic_icon), R.drawable.sy_drawable_default_head_photo)

            // Taps on this button reach the adapter's item-child click listener, not its item
            // click listener.
            addOnClickListener(R.id.item_chatroom_upmic_btn_upmic)
            getView<SyVipLevelView>(R.id.item_chatroom_upmic_level).setLevel(item.level)

            val avatarBoxBean = SyAvatarBoxLoader.getAvatarBoxByID(item.avatarbox)
            // A box id with no known box falls back to an empty URL, with the transparent drawable
            // as placeholder.
            val avatarBoxUrl = avatarBoxBean?.icon ?: ""
            ImageLoader.showImg(avatarBoxUrl, getView(R.id.item_chatroom_upmic_avatarbox), R.drawable.iv_transparent)
        }
    }

}
