package com.draretec.voice.voice.lib.bean

/** The group red packets of a room. */
data class RedPackListBean(var list: List<RedPackBean>? = null)
