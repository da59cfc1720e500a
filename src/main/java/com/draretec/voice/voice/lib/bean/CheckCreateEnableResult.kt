package com.draretec.voice.voice.lib.bean

/** Whether the user may create a room. */
data class CheckCreateEnableResult(var canCreateRoomNum: Int = 0, var canAdminRoomNum: Int = 0)
