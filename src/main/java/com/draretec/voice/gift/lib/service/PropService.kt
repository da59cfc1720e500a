/*
 * Retrofit calls that list shop props from one shared GET endpoint and differ only in the
 * category_id each sends by default.
 */
package com.draretec.voice.gift.lib.service

import com.draretec.voice.gift.lib.bean.PropResultBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface PropService {

    /**
     * Sends category_id=2 unless the caller passes another value.
     */
    @GET("/sales/prop/list")
    fun getVehicleList(@Query("category_id")category: Int = 2): Observable<HttpResponse<PropResultBean>>

    /**
     * Sends category_id=1 by default.
     */
    @GET("/sales/prop/list")
    fun getAvatarList(@Query("category_id")category: Int = 1): Observable<HttpResponse<PropResultBean>>
}
