/*
 * Backs the order-sending screen. It loads the order type tabs and posts a new order, each as an
 * OrderImpl request that BaseHttpLoader.observeSync wraps into an Observable.
 */
package com.draretec.voice.order.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.api.impl.OrderImpl as OrderApi
import com.draretec.voice.order.contact.OrderSendContact
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable

class OrderSendModel : OrderSendContact.Model {
    override fun getOrderTab(): Observable<HttpResponse<List<OrderTitleTypeBean>>> {
        return BaseHttpLoader.observeSync(OrderApi.getOrderTypes())
    }

    /**
     * The Nothing type argument gives callers no typed payload, only the response itself.
     */
    override fun sendOrder(category: Int, illustration: String, price: Int): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(OrderApi.sendOrder(category, illustration, price))
    }
}
