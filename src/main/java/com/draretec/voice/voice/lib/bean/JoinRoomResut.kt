package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The server's answer to joining a room: the room, the user's role in it (message.center.lib.bean.Role),
 * the signalling token (xlToken) and the media token for the voice channel (mtToken).
 */
data class JoinRoomResut(
    val roomInfo: RoomBean? = null,
    val role: Int = 0,
    val xlToken: String = "",
    val mtToken: String = "",
    /** 1: the user is muted in the room; disJoin 1: barred from it; userId the id the room knows (a visitor's). */
    val disSay: Int = 0,
    val disJoin: Int = 0,
    val userId: Int = 0,
    val userInfo: SyUserBean? = null
)
