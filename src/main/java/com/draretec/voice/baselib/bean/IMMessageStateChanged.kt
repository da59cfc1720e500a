/*
 * Defines an event message whose type code defaults to the IM-message-state-changed code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class IMMessageStateChanged(type:Int = EventCodes.EventCode.imMessageStateChanged()):EventMessage(type)
