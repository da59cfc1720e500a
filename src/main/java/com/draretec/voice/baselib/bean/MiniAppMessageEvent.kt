package com.draretec.voice.baselib.bean

/**
 * A text that arrived in an IM chat room or group (IMHelper): the room/group id and the text.
 */
class MiniAppMessageEvent(val to: String, val msg: String)
