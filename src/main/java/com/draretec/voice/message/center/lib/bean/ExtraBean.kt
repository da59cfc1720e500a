package com.draretec.voice.message.center.lib.bean

/**
 * Extra type codes are distinct powers of two 1, 2 and 4, so each value identifies one type.
 */
const val EXTRA_TYPE_PK = 1
const val EXTRA_TYPE_BOSS = 2
const val EXTRA_TYPE_SYNC_ROOMINFO = 4

/** Data a message carries beside its text: type is an EXTRA_TYPE, data its JSON. */
data class ExtraBean(var type: Int = 0, var data: String = "")
