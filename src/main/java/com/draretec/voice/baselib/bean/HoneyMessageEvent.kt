package com.draretec.voice.baselib.bean

/** The honey game won more than it cost: strDesc describes the win message (BeeGameDialog). */
class HoneyMessageEvent(val strDesc: String = "")
