package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.ui.model.GiftModel
import io.reactivex.functions.Consumer

class GiftPresenter {


    /**
     * Any failure shows the same fixed toast; the throwable is neither logged nor shown.
     */
    private object GiftErrorToastConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ToastUtils2.show("获取蜜豆失败")
        }
    }

    /**
     * Returns a fresh GiftModel on every call, so callers never share state.
     */
    private object GiftModelProvider : () -> GiftModel {
        override fun invoke(): GiftModel {
            return GiftModel()
        }
    }

}
