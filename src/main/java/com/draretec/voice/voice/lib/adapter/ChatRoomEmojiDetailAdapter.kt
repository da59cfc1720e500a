/*
 * Each EmojiBean fills one cell; res 0 means the emoji has no picture of its own.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.voice.lib.R

/** The emoji of one tab of the room's emoji panel: a game's own picture, else the emoji's name. */
class ChatRoomEmojiDetailAdapter(data: List<EmojiBean>) : BaseQuickAdapter<EmojiBean, BaseViewHolder>(R.layout.item_chatroom_emoji_detail, data) {
    override fun convert(helper: BaseViewHolder, item: EmojiBean) {
        helper.setText(R.id.item_chatroom_emoji_name, item.name)
        helper.setGone(R.id.item_chatroom_emoji_icon, item.res != 0)
        // The image is set only when it is shown; a recycled cell hidden for res 0 keeps an old
        // image but stays gone.
        if (item.res != 0) helper.setImageResource(R.id.item_chatroom_emoji_icon, item.res)
    }
}
