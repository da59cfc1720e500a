/*
 * Declares the Retrofit calls for gifts and coins. An implementation built by Retrofit turns each
 * method into one HTTP request, and the RxJava adapter sends that request when the returned
 * Observable is subscribed. Every answer comes wrapped in HttpResponse, with a body type that
 * differs per call. The send calls post form fields (rid, receiver_ids, giftid, num), while the
 * list, rank and balance calls put their arguments in the query string.
 */
package com.draretec.voice.voice.lib.api.service

import com.draretec.voice.gift.lib.bean.CoinResult
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.gift.lib.bean.RandomGiftResult
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The gift endpoints (GiftServiceImpl): the gift list (all=1 every gift with its animation), sending
 * gifts in a room, the gift package, the coin balance, the gift ranks and the first-login gift.
 */
interface GiftService {

    @GET("/sales/gift/firstlogin/list")
    fun sendGiftOnFirstLogin(): Observable<HttpResponse<GiftListResult>>

    /**
     * A POST with no fields, whose answer body is a bare string.
     */
    @POST("/sales/gift/firstlogin/receive")
    fun receiveGiftOnFirstLogin(): Observable<HttpResponse<String>>

    /**
     * The plain and package send calls take the same four fields and differ only in path. The
     * singular "send" paths answer with a GiftBean and the plural "sends" paths with a
     * RandomGiftResult. receiverIds goes over as one string, so several receivers must already be
     * joined by the caller.
     */
    @FormUrlEncoded
    @POST("/sales/gift/send")
    fun sendGift(@Field("rid") rid: String, @Field("receiver_ids") receiverIds: String,
                 @Field("giftid") giftId: Int, @Field("num") giftNum: Int): Observable<HttpResponse<GiftBean>>

    @FormUrlEncoded
    @POST("/sales/gift/sends")
    fun sendGifts(@Field("rid") rid: String, @Field("receiver_ids") receiverIds: String,
                  @Field("giftid") giftId: Int, @Field("num") giftNum: Int): Observable<HttpResponse<RandomGiftResult>>

    /**
     * all is sent as a number in the query string, so its value is entirely the caller's choice.
     */
    @GET("/sales/gift/list")
    fun getGiftList(@Query("all") all: Int): Observable<HttpResponse<GiftListResult>>

    @FormUrlEncoded
    @POST("/sales/gift/package/send")
    fun sendPackageGift(@Field("rid") rid: String, @Field("receiver_ids") receiverIds: String,
                        @Field("giftid") giftId: Int, @Field("num") giftNum: Int): Observable<HttpResponse<GiftBean>>

    @FormUrlEncoded
    @POST("/sales/gift/package/sends")
    fun sendPackageGifts(@Field("rid") rid: String, @Field("receiver_ids") receiverIds: String,
                         @Field("giftid") giftId: Int, @Field("num") giftNum: Int): Observable<HttpResponse<RandomGiftResult>>

    @GET("/sales/coin")
    fun getCoinCount(): Observable<HttpResponse<CoinResult>>

    /**
     * The room and user ranks both take a room id and a range, each sent as text.
     */
    @GET("/sales/gift/top/room")
    fun getRoomTopStreamer(@Query("rid") room: String, @Query("range") range: String): Observable<HttpResponse<TopUserBeanList>>

    /**
     * Only the per-person rank is paged; pagenum selects the page.
     */
    @GET("/sales/gift/top/person")
    fun getPersonTopStreamer(@Query("uid") id: String, @Query("range") range: String,
                             @Query("pagenum") pagenum: Int): Observable<HttpResponse<TopUserBeanList>>

    @GET("/sales/gift/top/user")
    fun getTopUser(@Query("rid") room: String, @Query("range") range: String): Observable<HttpResponse<TopUserBeanList>>

    @GET("/sales/gift/package")
    fun getGiftPackage(): Observable<HttpResponse<GiftListResult>>
}
