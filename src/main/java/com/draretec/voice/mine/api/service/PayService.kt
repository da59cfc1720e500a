/*
 * Declares the Retrofit GET endpoints for topping up and buying integral. Each endpoint returns an
 * RxJava Observable of HttpResponse, and every parameter travels in the query string.
 */
package com.draretec.voice.mine.api.service

import com.draretec.voice.mine.bean.IntegralMenuListBean
import com.draretec.voice.mine.bean.TopUpImageListBean
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.pay.lib.OrderResultBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** Top-up and integral API (PayServiceImpl). */
interface PayService {

    /** The top-up packages. */
    @GET("/sales/charge/list")
    fun getChargeList(): Observable<HttpResponse<TopUpProportionList>>

    /** Creates an unpaid order for a package; the answer is handed to the LePay cashier. */
    @GET("/sales/charge/recharge")
    fun recharge(
            @Query("package_id") package_id: Int,
            @Query("third_pay_mode") thirdPayMode: Int,
            @Query("pay_mode") pay_mode: Int,
            @Query("room_id") room_id: String,
            @Query("is_leading") isLeading: Int
    ): Observable<HttpResponse<OrderResultBean>>

    /**
     * Lists the integral packages; their ids are what buyIntegral takes.
     */
    @GET("/sales/integral/list")
    fun getIntegralMenu(): Observable<HttpResponse<IntegralMenuListBean>>

    /**
     * Buys one package by its IntegralMenuBean id; the answer carries only success or failure and
     * no data.
     */
    @GET("/sales/integral/buy")
    fun buyIntegral(@Query("id") id: Int): Observable<HttpResponse<Nothing>>

    @GET("/sales/charge/images")
    fun getImageList(): Observable<HttpResponse<TopUpImageListBean>>
}
