/*
 * Implements the order list Model by wrapping OrderImpl requests in BaseHttpLoader.observeSync.
 * Callers get Observables of HttpResponse for the order type tabs and for the home focus list.
 */
package com.draretec.voice.order.model

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.api.impl.OrderImpl as OrderApi
import com.draretec.voice.order.contact.OrderListContact
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable

class OrderListModel : OrderListContact.Model {
    override fun getOrderTab(): Observable<HttpResponse<List<OrderTitleTypeBean>>> {
        return BaseHttpLoader.observeSync(OrderApi.getOrderTypes())
    }

    override fun getHomeFocus(roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>> {
        // Unlike getOrderTab, this call passes false as observeSync's second argument.
        return BaseHttpLoader.observeSync(OrderApi.getHomeFocus(roomType), false)
    }
}
