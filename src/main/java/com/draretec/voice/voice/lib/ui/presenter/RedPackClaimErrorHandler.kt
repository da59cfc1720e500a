/*
 * On a failed claim, posts a new RefreshRoomRedPack event to the default EventBus, then shows a
 * short failure toast through ToastUtils2; the error is swallowed.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.baselib.util.ToastUtils2
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

object RedPackClaimErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) = handleRedPackClaimError(t)

    fun handleRedPackClaimError(throwable: Throwable) {
        EventBus.getDefault().post(RefreshRoomRedPack())
        ToastUtils2.show("领取失败")
    }
}
