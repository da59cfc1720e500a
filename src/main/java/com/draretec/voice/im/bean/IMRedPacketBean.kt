package com.draretec.voice.im.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The red packet a chat message carries (its "redPacket" attribute, as JSON): the amount of coins
 * and the user it was given to.
 */
class IMRedPacketBean(var acount: String? = null, var userInfo: SyUserBean? = null)
