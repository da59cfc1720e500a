package com.draretec.voice.order.api.impl

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.api.service.OrderService
import com.draretec.voice.order.bean.OrderListResultBean
import com.draretec.voice.order.bean.OrderSkillResultBean
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable

/**
 * Description：
 */

object OrderImpl : BaseApi<OrderService>(
    serviceClass = OrderService::class.java
){

    /**
     * apiService comes from BaseApi, which is built with OrderService::class.java. Every function
     * here forwards straight to it and returns its Observable unchanged.
     */
    fun getOrderTypes(): Observable<HttpResponse<List<OrderTitleTypeBean>>> = apiService.getOrderTypes()

    fun getOrderList(cid: Int, page: Int): Observable<HttpResponse<OrderListResultBean>> = apiService.getOrderList(cid, page)

    /**
     * The service takes an Int here, so a non-numeric id such as "12a" throws
     * NumberFormatException before any Observable is created.
     */
    fun getAnchorInfo(id: String): Observable<HttpResponse<SyUserBean>> = apiService.getAnchorInfo(id.toInt())

    /**
     * Unlike getAnchorInfo, this passes id to the service as the raw String.
     */
    fun getPersonSkill(id: String, page: Int): Observable<HttpResponse<OrderSkillResultBean>> = apiService.getPersonSkill(id, page)

    fun getHomeFocus(cid: Int): Observable<HttpResponse<List<HomeFocusBean>>> = apiService.getHomeFocus(cid)

    /**
     * Callers supply only category, illustration and price. The fourth service argument is always
     * 3.
     */
    fun sendOrder(category: Int, illustration: String, price: Int): Observable<HttpResponse<Nothing>> = apiService.sendOrder(category, illustration, price, 3)

    fun deleteOrder(id: Int): Observable<HttpResponse<Nothing>> = apiService.deleteOrder(id)

    fun changeOrder(id: Int, status: Int): Observable<HttpResponse<Nothing>> = apiService.changeOrder(id, status)

    /**
     * The name getUserJoind is kept as written and forwards to getUserJoined.
     */
    fun getUserJoind(uid: Int): Observable<HttpResponse<RoomBean>> = apiService.getUserJoined(uid)
}
