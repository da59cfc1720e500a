package com.draretec.voice.voice.lib.bean

/** Whether the user may create a room. */
data class CheckCreateEnableResult(var enable: Int = 0)
