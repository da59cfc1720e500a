/*
 * Defines an event message whose type code defaults to the network-changed code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class NetWorkChangedEvent(type:Int = EventCodes.EventCode.netWorkChanged()):EventMessage(type)
