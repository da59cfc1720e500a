package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

/**
 * 显示送礼弹窗
 * @param isFromSeat 用户是否从麦上点开送礼物
 */
class ShowGiftFragmentEvent(type:Int = EventCodes.EventCode.showGiftFragment(),var user:SyUserBean? = null,var isFromSeat:Boolean = true):EventMessage(type)
