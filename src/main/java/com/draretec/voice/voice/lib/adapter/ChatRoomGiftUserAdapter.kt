/*
 * The adapter keeps a reference to the panel's map, not a copy, so a change made there shows on
 * the next bind.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.voice.lib.R

/**
 * The receivers of the gift panel: each user's name, marked when selected (the selection is keyed by
 * position, as the panel keeps it).
 */
class ChatRoomGiftUserAdapter(data: List<SyUserBean>, private val selected: Map<Int, SyUserBean?>) :
        BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_chatroom_gift_user, data) {
    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        helper.setText(R.id.item_gift_user_name, item.username)
        // A row is marked when the map holds a non-null user at its position: {0: A, 2: null}
        // marks row 0 only.
        helper.getView<android.view.View>(R.id.item_gift_user_name).isSelected = selected[helper.adapterPosition] != null
    }
}
