package com.draretec.voice.voice.lib.bean

/**
 * Fixed position values, kept apart from ordinary seat numbers.
 */
const val POSITION_DIRECTOR = 100
const val POSITION_AUDIENCE = 200//观众

/*****静音状态值定义*******/
const val SEAT_STATUS_UNMUTED = 0
const val SEAT_STATUS_MUTED = 1
