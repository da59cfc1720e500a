package com.draretec.voice.im.utils

import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.EventCodes
import org.greenrobot.eventbus.EventBus

object MessageContentFormatter {

    /**
     * Asks the conversation list to lay its messages out again, e.g. after the signed-in user
     * changed.
     */
    fun formatList() {
        EventBus.getDefault().post(EventMessage(EventCodes.EventCode.conversationListRefresh()))
    }
}
