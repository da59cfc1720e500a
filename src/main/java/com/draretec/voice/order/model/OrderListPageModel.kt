/*
 * Supplies the paged order list and an anchor's profile as Observables, passing each OrderImpl
 * request through BaseHttpLoader.observeSync.
 */
package com.draretec.voice.order.model

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.api.impl.OrderImpl as OrderApi
import com.draretec.voice.order.contact.OrderListPageContact
import com.draretec.voice.order.bean.OrderListResultBean
import io.reactivex.Observable

class OrderListPageModel : OrderListPageContact.Model {
    override fun getOrderList(cid: String, pageNum: Int): Observable<HttpResponse<OrderListResultBean>> {
        // cid must parse as a decimal Int. For a non-numeric string such as "abc", toInt throws
        // NumberFormatException before any request is built.
        return BaseHttpLoader.observeSync(OrderApi.getOrderList(cid.toInt(), pageNum))
    }

    override fun getAnchorInfo(id: String): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(OrderApi.getAnchorInfo(id))
    }
}
