package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/**
 * Shows the room float ball for roomInfo; null hides it.
 */
data class ShowFloatViewEvent(val roomInfo: RoomBean?)
