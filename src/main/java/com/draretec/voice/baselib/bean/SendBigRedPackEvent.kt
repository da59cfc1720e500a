package com.draretec.voice.baselib.bean

/** A group red packet of amount coins, at least the boot config's red_screen, was sent in the room. */
class SendBigRedPackEvent(val amount: Int)
