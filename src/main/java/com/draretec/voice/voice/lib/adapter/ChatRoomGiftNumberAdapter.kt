/*
 * Each GiftNumberBean fills one row with its count and name.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.GiftNumberBean

/** The gift counts of ChatRoomGiftNumberPop: the count and its name. */
class ChatRoomGiftNumberAdapter(data: List<GiftNumberBean>) : BaseQuickAdapter<GiftNumberBean, BaseViewHolder>(R.layout.item_chatroom_gift_number, data) {
    override fun convert(helper: BaseViewHolder, item: GiftNumberBean) {
        // num goes through toString because an Int passed to setText would be taken as a string
        // resource id.
        helper.setText(R.id.item_gift_number_num, item.num.toString())
        helper.setText(R.id.item_gift_number_name, item.name)
    }
}
