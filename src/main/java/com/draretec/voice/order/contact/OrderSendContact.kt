/*
 * The Model fetches the skill types and posts a new skill from its type id, description and price;
 * the presenter exposes the same two steps to OrderSendFragment.
 */
package com.draretec.voice.order.contact

import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable

/** Publishing a skill (OrderSendFragment). */
class OrderSendContact {

    interface Model {
        fun getOrderTab(): Observable<HttpResponse<List<OrderTitleTypeBean>>>
        fun sendOrder(category: Int, illustration: String, price: Int): Observable<HttpResponse<Nothing>>
    }

    interface OrderSendContactPresenter {
        fun getType()
        fun sendOrder(category: Int, illustration: String, price: Int)
    }
}
