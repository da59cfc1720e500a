/*
 * Sends a group red packet through the model. It reports the outcome to the view with a success
 * flag, the entered amount and a message chosen from the error type and code.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.ui.contact.ChatRoomSendRedPackContact
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel

class ChatRoomSendRedPackPresenter : BasePresenter<ChatRoomSendRedPackContact.View>(),
        ChatRoomSendRedPackContact.Presenter {

    private val model: ChatRoomModel = ChatRoomModel()


    override fun sendGroupRedPacket(nums: Int, amount: Int, ratio: Int, roomid: String) {
        LogUtils2.log("Exce $view")
        // The request carries amount plus ratio, but the view is told only amount; for example,
        // amount 100 and ratio 10 send 110 and report 100.
        model.sendGroupRedPacket(nums, amount + ratio, roomid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    view?.onTransferResult(true, amount, "发送成功")
                }, {
                    // Errors that are not ApiException are reported to the view as a general failure.
                    if (it is ApiException) {
                        // Codes 4003 and 4004 get their own messages; any other ApiException code
                        // gets the same generic text as non-API errors.
                        if (it.code == 4003) {
                            view?.onTransferResult(false, amount, "余额不足")
                        } else if (it.code == 4004) {
                            view?.onTransferResult(false, amount, "发送者扣除失败")
                        } else {
                            view?.onTransferResult(false, amount, "系统开小差")
                        }
                    } else {
                        view?.onTransferResult(false, amount, "系统开小差")
                    }
                })
    }
}
