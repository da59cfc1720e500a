package com.draretec.voice.voice.lib.bean

/**
 * The float types run 1 to 4, and each value must stay unique.
 */
const val FLOAT_TYPE_H5 = 1

/**
 * 礼包专用
 */
const val FLOAT_TYPE_LBZ = 2

/**
 * Native游戏
 */
const val FLOAT_TYPE_NATIVEGAME = 3

const val FLOAT_TYPE_HDHZ = 4

/** An entry of the room's floating operation menu (type is a FLOAT_TYPE). */
data class FloatBean(var type: Int = 0, var url: String = "", var icon: String = "")
