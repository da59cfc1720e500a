/*
 * Pairs a View that receives a transfer outcome with a Presenter that starts a group red-packet
 * send.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView

class ChatRoomSendRedPackContact {

    interface View : BaseView {
        /**
         * errorString has a default, so callers may omit it; an explicit null still replaces it.
         */
        fun onTransferResult(
                success: Boolean,
                amount: Int,
                errorString: String? = "发送红包失败，请稍后重试"
        )
    }

    interface Presenter {
        fun sendGroupRedPacket(nums: Int, amount: Int, ratio: Int, roomid:String )

    }
}
