/*
 * Defines View, Presenter and Model for login gifts as interfaces nested in an interface; the
 * Model exposes RxJava streams wrapped in HttpResponse, and the View receives a GiftListResult.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

interface ChatRoomLoginGiftContact {

    interface View : BaseView {
        fun showGetLoginGiftList(gifts: GiftListResult)
    }

    interface Presenter {
        fun getLoginGiftList()
        /**
         * Reports the outcome through the callback instead of a return value, passing whether the
         * gift was received.
         */
        fun getLoginGift(block: (hasReceived: Boolean) -> Unit)
        fun getLoginGiftListAndReceive()
    }

    interface Model {
        /**
         * The response's data may be null, so consumers must check before reading the gift list.
         */
        fun getLoginGiftList(): Observable<HttpResponse<GiftListResult>>
        fun getLoginGiftListAndReceive(): Observable<HttpResponse<GiftListResult>>
        fun getLoginGift(): Observable<HttpResponse<String>>
    }
}
