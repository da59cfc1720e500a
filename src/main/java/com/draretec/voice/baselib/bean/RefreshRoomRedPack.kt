/*
 * Defines an event message whose type code defaults to the refresh-room-red-pack code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class RefreshRoomRedPack (type:Int = EventCodes.EventCode.refreshRoomRedPack()):EventMessage(type)
