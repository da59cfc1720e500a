/*
 * Registers the large-style row layout for each chat room message type code when the adapter is
 * built, so rows of the same message kinds get bigger layouts. Binding of message data into these
 * rows is left to ChatRoomMessageBaseAdapter.
 */
package com.draretec.voice.voice.lib.adapter

import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R

class ChatRoomBigMessageAdapter(data: List<MessageBean>) : ChatRoomMessageBaseAdapter(data) {

    /**
     * Each addItemType call pairs a message type code with the layout to inflate for items of that
     * code.
     */
    init {
        // 消息类型对应的布局
        addItemType(0, R.layout.item_chatroom_msg_none)
        addItemType(1, R.layout.item_chatroom_msg_message_big)
        addItemType(3, R.layout.item_chatroom_msg_channel_big)
        addItemType(2, R.layout.item_chatroom_msg_gift_big)
        addItemType(5, R.layout.item_chatroom_msg_welcome_big)
        addItemType(4, R.layout.item_chatroom_msg_system_big)
        addItemType(6, R.layout.item_chatroom_msg_emoji_big)
        // Type 7 reuses the same emoji layout as type 6, so both codes render with one view
        // structure.
        addItemType(7, R.layout.item_chatroom_msg_emoji_big)
        addItemType(8, R.layout.item_chatroom_msg_upgrade_big)
        addItemType(9, R.layout.item_chatroom_msg_concern_big)
        addItemType(10, R.layout.item_chatroom_msg_only_text_big)
        addItemType(11, R.layout.item_chatroom_msg_send_red_big)
        addItemType(12, R.layout.item_chatroom_msg_get_red_big)
        addItemType(13, R.layout.item_chatroom_msg_join_team_big)
        // Codes 13, 15 and 16 share one join-team layout.
        addItemType(15, R.layout.item_chatroom_msg_join_team_big)
        addItemType(16, R.layout.item_chatroom_msg_join_team_big)
    }
}
