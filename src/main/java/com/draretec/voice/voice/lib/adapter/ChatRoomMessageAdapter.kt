/*
 * Registers the standard row layout for each chat room message type code. The codes match those of
 * the large-style adapter, and data binding is left to ChatRoomMessageBaseAdapter.
 */
package com.draretec.voice.voice.lib.adapter

import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R

class ChatRoomMessageAdapter(data: List<MessageBean>) : ChatRoomMessageBaseAdapter(data) {

    /**
     * Each call ties a message type code to the layout inflated for it.
     */
    init {
        // 消息类型对应的布局
        addItemType(0, R.layout.item_chatroom_msg_none)
        addItemType(1, R.layout.item_chatroom_msg_message)
        addItemType(3, R.layout.item_chatroom_msg_channel)
        addItemType(2, R.layout.item_chatroom_msg_gift)
        addItemType(5, R.layout.item_chatroom_msg_welcome)
        addItemType(4, R.layout.item_chatroom_msg_system)
        addItemType(6, R.layout.item_chatroom_msg_emoji)
        // Emoji types 6 and 7 share one layout.
        addItemType(7, R.layout.item_chatroom_msg_emoji)
        addItemType(8, R.layout.item_chatroom_msg_upgrade)
        addItemType(9, R.layout.item_chatroom_msg_concern)
        addItemType(10, R.layout.item_chatroom_msg_only_text)
        addItemType(11, R.layout.item_chatroom_msg_send_red)
        addItemType(12, R.layout.item_chatroom_msg_get_red)
        addItemType(13, R.layout.item_chatroom_msg_join_team)
        // Codes 13, 15 and 16 all use the join-team layout.
        addItemType(15, R.layout.item_chatroom_msg_join_team)
        addItemType(16, R.layout.item_chatroom_msg_join_team)
    }

}
