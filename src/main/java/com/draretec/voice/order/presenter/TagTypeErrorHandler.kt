/*
 * Error consumer for loading tag types: any Throwable, null included, shows the same failure
 * toast.
 */
package com.draretec.voice.order.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import io.reactivex.functions.Consumer

object TagTypeErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        ToastUtils2.show("获取标签类型失败")
        LogUtils2.log("it")
    }
}
