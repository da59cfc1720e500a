package com.draretec.voice.message.center.lib.bean

//普通表情
const val EMOJI_TYPE_NORMAL = 2
//游戏表情
const val EMOJI_TYPE_GAME = 1

/**
 * A room emoticon: the server's list (GET /room/room/emoticons: id, name, animation, the URL of its zip of
 * frames) or one of the built-in game emoticons, which carry a local drawable (res) instead.
 */
data class EmojiBean(var id: Int = 0, var name: String = "", var res: Int = 0, var animation: String = "")
