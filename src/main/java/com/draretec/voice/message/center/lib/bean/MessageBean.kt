package com.draretec.voice.message.center.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * A room message: action is one of MessageID's actions, channel the room it belongs to, user its
 * sender and msg its text; a gift message names the gift and its receiver. It travels as JSON in
 * the msg of a websocket envelope.
 */
data class MessageBean(
    var action: String = "",
    var channel: String? = null,
    var user: SyUserBean? = null,
    var msg: String? = null,
    var gift: GiftBean? = null,
    var receiver: SyUserBean? = null
)
