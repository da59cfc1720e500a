/*
 * Defines an event message whose type code defaults to the open-history-fragment code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class OpenHistoryFragmentEvent (type:Int = EventCodes.EventCode.openHistoryFragment()):EventMessage(type)
