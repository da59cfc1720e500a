/*
 * Each method maps one server path and sends its arguments as query parameters, even on the POST
 * calls, which carry no body. Every call returns an RxJava Observable of the HttpResponse wrapper.
 * Retrofit's RxJava call adapter sends the request when that Observable is subscribed. Answers
 * typed Nothing hold no data value that can be read.
 */
package com.draretec.voice.order.api.service

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.bean.OrderListResultBean
import com.draretec.voice.order.bean.OrderSkillResultBean
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The order hall's server calls (OrderImpl). */
interface OrderService {

    @GET("/order/skill/type")
    fun getOrderTypes(): Observable<HttpResponse<List<OrderTitleTypeBean>>>

    /**
     * Page 1 is the first page; the callers shown start there and count up.
     */
    @GET("/order/skill/list")
    fun getOrderList(@Query("cid") cid: Int, @Query("page") page: Int): Observable<HttpResponse<OrderListResultBean>>

    @GET("/ucenter/user/info")
    fun getAnchorInfo(@Query("userid") id: Int): Observable<HttpResponse<SyUserBean>>

    @GET("/order/skill/person")
    fun getPersonSkill(@Query("anchorid") id: String, @Query("page") page: Int): Observable<HttpResponse<OrderSkillResultBean>>

    @GET("/room/home/focus")
    fun getHomeFocus(@Query("type") cid: Int): Observable<HttpResponse<List<HomeFocusBean>>>

    /**
     * The description travels in the URL query, where Retrofit encodes it, not in a form body.
     */
    @POST("/order/skill/send")
    fun sendOrder(@Query("category") category: Int, @Query("illustration") illustration: String,
                  @Query("price") price: Int, @Query("type") type: Int): Observable<HttpResponse<Nothing>>

    @POST("/order/skill/delete")
    fun deleteOrder(@Query("id") id: Int): Observable<HttpResponse<Nothing>>

    @POST("/order/skill/change")
    fun changeOrder(@Query("id") id: Int, @Query("status") status: Int): Observable<HttpResponse<Nothing>>

    @GET("/room/room/userjoined")
    fun getUserJoined(@Query("userid") uid: Int): Observable<HttpResponse<RoomBean>>
}
