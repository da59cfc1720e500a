package com.draretec.voice.voice.lib.bean

/** Who took what from a group red packet. */
data class ReceivedRedPackBean(var list: List<Any>? = null)
