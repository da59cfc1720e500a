/*
 * Wraps an IM message with the row type the chat adapter uses to pick each row's layout;
 * getItemType simply returns type.
 */
package com.draretec.voice.im.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.hyphenate.chat.EMMessage

/**
 * One row of the chat list: the message and its row type (ChatModel.messageToEntity: text 0/1,
 * image 3/2, voice 5/4, red packet 7/6, received/sent).
 */
class IMChatMultipleEntity : MultiItemEntity {
    var emMessage: EMMessage? = null
    var type: Int = 0

    override fun getItemType(): Int = type

    override fun toString(): String = "IMChatMultipleEntity(type=$type, emMessage=$emMessage)"
}
