package com.draretec.voice.message.center.lib.bean

//普通表情
const val EMOJI_TYPE_NORMAL = 2
//游戏表情
const val EMOJI_TYPE_GAME = 1
