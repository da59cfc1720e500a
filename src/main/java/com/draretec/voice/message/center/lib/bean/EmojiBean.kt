package com.draretec.voice.message.center.lib.bean

//普通表情
const val EMOJI_TYPE_NORMAL = 2
//游戏表情
const val EMOJI_TYPE_GAME = 1

/** An emoji sent on a seat: its id and animation. */
data class EmojiBean(var id: Int = 0, var animation: String = "")
