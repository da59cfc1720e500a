package com.draretec.voice.message.center.lib.bean

/**
* 房间相关信息
* */

/**
 * 1+6
 */
const val ROOM_TYPE_SIX = "1+6"

/**
 * 1+8
 */
const val ROOM_TYPE_EIGHT = "1+8"

/**
 * 1+0
 */
const val ROOM_TYPE_ZERO = "1+0"



/**
 * 房间锁定标记（锁定）
 */
const val ROOM_LOCK_TAG = 1


/**
 * 房间开启状态
 */
const val STATUS_ROOM_OPEN = 0

/**
 * 房间关闭状态
 */
const val STATUS_ROOM_CLOSE = 1
