package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/**
 * Tells ChatRoomService that the user has joined roomInfo, with the tokens of joinResult. isUser
 * is false for the streamer of a video room; only users (viewers) run the room heartbeat.
 */
data class JoinChannelEvent(
    val roomInfo: RoomBean?,
    val joinResult: JoinRoomResut?,
    val isVideo: Boolean = false,
    val isUser: Boolean = true
)
