package com.draretec.voice.baselib.bean

/** A game win from an H5 page (DrareTecJsApi.sendMsgAsync), posted on EventBus as the message's text. */
data class WinningMessageEvent(val message: String = "")
