/*
 * Error consumer for sending orders: an ApiException with code 4030 gets a duplicate-publish
 * toast, and any other error gets a generic failure toast.
 */
package com.draretec.voice.order.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import io.reactivex.functions.Consumer

object SendErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        if (it is ApiException){
            if (it.code == 4030){
                ToastUtils2.show("不可重复发布")
                LogUtils2.log("it")
                // Returning here stops the generic toast from also showing.
                return
            }
        }
        ToastUtils2.show("提交失败,请稍后再试")
        LogUtils2.log("it")
    }
}
