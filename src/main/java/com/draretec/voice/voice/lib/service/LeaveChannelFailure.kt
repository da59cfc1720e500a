/*
 * RxJava error consumer for a leave-channel request that, despite the failure, still updates the
 * room in MessageCenter according to the event's video flag.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import io.reactivex.functions.Consumer

/**
 *  离开房间网络请求
 */
class LeaveChannelFailure(
        private val event: LeaveChannelEvent,
        private val roomId: String
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onLeaveChannelError(throwable)
    }

    private fun onLeaveChannelError(e: Throwable) {
        if (event.isVideo) {
            MessageCenter.leaveRoom(roomId)
        } else {
            // The failure path passes false and ignores event.broadcast.
            MessageCenter.updateRoomState(roomId, false)
        }
    }
}
