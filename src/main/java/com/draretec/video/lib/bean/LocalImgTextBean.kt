package com.draretec.video.lib.bean

/**
 * Each value must stay distinct so items can be told apart by id.
 */
const val LOCAL_ID_BEAUTY = 1
const val LOCAL_ID_BIG_MODE = 2
const val LOCAL_ID_CLEAN = 3
const val LOCAL_ID_FLIP = 4
const val LOCAL_ID_MIRROR = 5
const val LOCAL_ID_ROOM_CONFIG = 6
const val LOCAL_ID_SHOW_GIFT = 7
const val LOCAL_ID_SEND_RED_PACK = 8
const val LOCAL_ID_RANK_FAKER = 9
const val LOCAL_ID_TASK = 10

/**
 * An entry of the video room's more panel (SyVideoControllerPlusFragment): its icon, title and
 * LOCAL_ID_* id; status is a switch entry's state, and a switch entry shows secondDrawableId when
 * it is on.
 */
data class LocalImgTextBean(
    var drawableId: Int,
    var title: String,
    var id: Int,
    var status: Boolean = false,
    var secondDrawableId: Int = 0
)
