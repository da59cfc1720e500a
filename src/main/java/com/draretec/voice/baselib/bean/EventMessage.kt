package com.draretec.voice.baselib.bean

/**
 * Base of the EventBus events; type is one of EventCodes.EventCode's codes.
 */
open class EventMessage(var type: Int)
