/*
 * Defines an event message whose type code defaults to the chat-room-activity-open code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class ChatRoomActivityOpenListener(type: Int = EventCodes.EventCode.chatRoomActivityOpen()) : EventMessage(type)
