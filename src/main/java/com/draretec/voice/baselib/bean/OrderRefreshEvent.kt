package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

/**
 * 订单流状态变化
 */
class OrderRefreshEvent (type:Int = EventCodes.EventCode.orderRefresh()):EventMessage(type)
