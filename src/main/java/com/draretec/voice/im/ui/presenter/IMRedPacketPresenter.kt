/*
 * Sends a red packet to a user and reports the outcome to the view as a success flag plus an
 * optional message. When no network connection is detected the request is skipped and the view
 * gets no callback. A non-zero response code and an ApiException code are mapped alike: 4003 and
 * 4005 each get their own fixed message, and other codes report failure.
 */
package com.draretec.voice.im.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.im.ui.contact.IMRedPacketContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.functions.Consumer

class IMRedPacketPresenter : BasePresenter<IMRedPacketContact.View>(), IMRedPacketContact.Presenter {
    override fun sendRedPacket(userId: Int, amount: Int) {
        if (!NetworkUtils2.isConnected()) {
            return
        }
        BaseHttpLoader.observeSync(BaseHttpLoader.observeSync(ApiEndpoints.UserApi.sendRedPacket(userId, amount)), false)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer<HttpResponse<*>> {
                    if (it.code == 0) {
                        view?.onTransferResult(true)
                    } else if (it.code == 4003) {
                        view?.onTransferResult(false, "您的余额不足，请重试")
                    } else if (it.code == 4005) {
                        view?.onTransferResult(false, "红包超过最大限额，请重试")
                    } else {
                        view?.onTransferResult(false)
                    }
                }, Consumer<Throwable> {
                    LogUtils2.log(it.toString())
                    if (it is ApiException) {
                        if (it.code == 4003) {
                            view?.onTransferResult(false, "您的余额不足，请重试")
                        } else if (it.code == 4005) {
                            view?.onTransferResult(false, "红包超过最大限额，请重试")
                        } else {
                            view?.onTransferResult(false, it.message)
                        }
                    } else {
                        view?.onTransferResult(false)
                    }
                })
    }
}
