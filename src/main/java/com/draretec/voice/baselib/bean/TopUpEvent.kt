package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

/**
 * 支付状态变化
 */
class TopUpEvent (type: Int = EventCodes.EventCode.topUp()) : EventMessage(type)
