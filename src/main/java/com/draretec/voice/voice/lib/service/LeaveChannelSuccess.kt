/*
 * Success consumer for a leave-channel request. The response body is ignored, and only the event
 * captured at construction decides which MessageCenter call runs.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import io.reactivex.functions.Consumer

/**
 *  离开房间网络请求
 */
class LeaveChannelSuccess(
        private val event: LeaveChannelEvent,
        private val roomId: String
) : Consumer<HttpResponse<ActionResult>> {
    override fun accept(response: HttpResponse<ActionResult>) {
        onLeaveChannelResult(response)
    }

    private fun onLeaveChannelResult(response: HttpResponse<ActionResult>) {
        // Video events leave the room. Other events update its state with event.broadcast, where
        // the failure path passes false instead.
        if (event.isVideo) {
            MessageCenter.leaveRoom(roomId)
        } else {
            MessageCenter.updateRoomState(roomId, event.broadcast)
        }
    }
}
