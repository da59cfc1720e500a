/*
 * Fills each queue row with a SyUserBean's rank, name, ID, gender and age, circular avatar, VIP
 * level and avatar frame. The rank comes from the row's adapter position, so it follows the list
 * order rather than any field of the user.
 */
package com.draretec.voice.voice.lib.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.voice.lib.R

class ChatRoomPaimaiAdapter(data: List<SyUserBean>)
    : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_chatroom_paimai, data) {
    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        /* num */
        val rank = helper.adapterPosition + 1
        // The position is zero-based, so the first row shows 1.
        helper.setText(R.id.item_chatroom_paimai_num, "${rank}")
        /* name */
        val name = item.username
        helper.setText(R.id.item_chatroom_paimai_name, name)
        /* id */
        val userID = item.userid
        helper.setText(R.id.item_chatroom_paimai_id, "ID:${userID}")
        /* gender */
        val genderView = helper.itemView.findViewById<GenderAgeView>(R.id.item_chatroom_paimai_gender)
        genderView?.setGenderAge(item.gender, item.age)
        /* icon */
        val avatarImgUrl = item.avatar_imgurl
        val iconImageView = helper.getView<ImageView>(R.id.item_chatroom_paimai_icon)
        // The avatar is cropped to a circle, with the default head photo as placeholder.
        ImageLoader.showCircleImg(avatarImgUrl, iconImageView, R.drawable.sy_drawable_default_head_photo)
        /* level */
        helper.getView<SyVipLevelView>(R.id.item_chatroom_paimai_level).setLevel(item.level)
        /* avatarbox */
        val avatarImgUrlBg = SyAvatarBoxLoader.getAvatarBoxByID(item.avatarbox)?.icon ?: ""
        val avatarImageView = helper.getView<ImageView>(R.id.item_chatroom_paimai_avatarbox)
        ImageLoader.showImg(avatarImgUrlBg, avatarImageView, R.drawable.iv_transparent)
    }
}
