package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * Fixed position values, kept apart from ordinary seat numbers.
 */
const val POSITION_DIRECTOR = 100
const val POSITION_AUDIENCE = 200//观众

/*****静音状态值定义*******/
const val SEAT_STATUS_UNMUTED = 0
const val SEAT_STATUS_MUTED = 1

/**
 * One mic seat of a room: its position (the last one is the host's), its mic status
 * (SEAT_STATUS_MUTED when closed), the user on it (null when free) and its label.
 */
data class SeatBean(
    var position: Int = 0,
    var status: Int = SEAT_STATUS_UNMUTED,
    var user: SyUserBean? = null,
    var name: String = ""
)
