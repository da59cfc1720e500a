/*
 * Retrofit declarations for the honey game: one GET loads a gift list for a count placed in the
 * URL path, scoped by bucket and room, and the other pages through received-prize records; every
 * parameter is sent as a string, and both return Observables wrapping GiftListResult.
 */
package com.draretec.voice.gift.lib.service

import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GameService {

    //获取对应蜜蜂数量的礼物列表
    @GET("/sales/game/honey/collect/{num}")
    fun getHoneyGiftList(@Path("num") num: String,@Query("bucketid") bucketid:String,@Query("roomid") rid:String): Observable<HttpResponse<GiftListResult>>

    //获取收礼记录
    @GET("/sales/game/honey/list")
    fun getHoneyPrizeRecordList(@Query("roomid") rid:String,@Query("pagenum") pagenum:String,@Query("pagesize") pagesize:String): Observable<HttpResponse<GiftListResult>>
}
