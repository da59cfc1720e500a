/*
 * Each SyUserBean fills one row with the username and the user id behind an ID: prefix.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.voice.lib.R

/**
 * The users in a room (ChatRoomOnlineUserBottomSheet): name and id.
 */
class ChatRoomOnlineUserAdapter(data: List<SyUserBean>)
    : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_chatroom_online_user, data) {

    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        helper.setText(R.id.item_chatroom_online_name, item.username)
        // A userid of 1024, for example, shows as ID:1024.
        helper.setText(R.id.item_chatroom_online_id, "ID:${item.userid}")
    }
}
