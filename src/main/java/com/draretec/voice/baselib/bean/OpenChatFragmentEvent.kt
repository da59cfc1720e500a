package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

/**
 * @param emId 用户的环信id
 */
class OpenChatFragmentEvent(type:Int = EventCodes.EventCode.openChatFragment(),var emId:String,var syUserBean: SyUserBean?):EventMessage(type)
