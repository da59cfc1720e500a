package com.draretec.voice.input.lib

/** The danmaku styles a user can send. */
data class DanmakuBeanList(var list: List<DanmakuBean>? = null)
