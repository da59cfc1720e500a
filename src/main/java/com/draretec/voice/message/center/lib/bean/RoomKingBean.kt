package com.draretec.voice.message.center.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** The room's boss seat: who holds it (userinfo), for what gift value, since when. */
data class RoomKingBean(var userinfo: SyUserBean? = null, var gift_price: Int = 0, var send_timestamp: Long = 0, var current_timestamp: Long = 0)
