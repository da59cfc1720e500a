/*
 * Singleton that forwards gift, package, coin and ranking requests to the apiService supplied by
 * BaseApi built for GiftService. Each method passes its arguments through unchanged and returns
 * the service's Observable of HttpResponse. The object keeps no state of its own beyond what
 * BaseApi provides.
 */
package com.draretec.voice.voice.lib.api.impl

import com.draretec.voice.gift.lib.bean.CoinResult
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.gift.lib.bean.RandomGiftResult
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.service.GiftService
import io.reactivex.Observable

object GiftServiceImpl: BaseApi<GiftService>(serviceClass = GiftService::class.java) {

    /**
     * Compile-time constant that callers can compare with a response code; no method in this
     * object reads it.
     */
    const val ERROR_CODE_BALANCE_INSU = 4003

    fun sendGiftOnFirstLogin(): Observable<HttpResponse<GiftListResult>> = apiService.sendGiftOnFirstLogin()

    /**
     * receiverIds is one String handed over as-is, so any joining of several ids must happen
     * before this call.
     */
    fun sendGift(rid: String, receiverIds: String, giftId: Int, giftNum: Int)
            : Observable<HttpResponse<GiftBean>> = apiService.sendGift(rid, receiverIds, giftId, giftNum)

    /**
     * Same arguments as sendGift, but the response is parsed as RandomGiftResult instead of
     * GiftBean.
     */
    fun sendGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int)
            : Observable<HttpResponse<RandomGiftResult>> = apiService.sendGifts(rid, receiverIds, giftId, giftNum)

    /**
     * Calling getGiftList() with no argument sends all = 0.
     */
    fun getGiftList(all: Int = 0): Observable<HttpResponse<GiftListResult>> = apiService.getGiftList(all)

    /**
     * The package variants mirror sendGift and sendGifts with the same argument order and result
     * types.
     */
    fun sendPackageGift(rid: String, receiverIds: String, giftId: Int, giftNum: Int)
            : Observable<HttpResponse<GiftBean>> = apiService.sendPackageGift(rid, receiverIds, giftId, giftNum)

    fun sendPackageGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int)
            : Observable<HttpResponse<RandomGiftResult>> = apiService.sendPackageGifts(rid, receiverIds, giftId, giftNum)

    fun getCoinCount(): Observable<HttpResponse<CoinResult>> = apiService.getCoinCount()

    fun getRoomTopStreamer(room: String, range: String): Observable<HttpResponse<TopUserBeanList>> =
            apiService.getRoomTopStreamer(room, range)

    fun getPersonTopStreamer(id: String, range: String, pagenum: Int)
            : Observable<HttpResponse<TopUserBeanList>> = apiService.getPersonTopStreamer(id, range, pagenum)

    fun getTopUser(room: String, range: String): Observable<HttpResponse<TopUserBeanList>> =
            apiService.getTopUser(room, range)

    fun getGiftPackage(): Observable<HttpResponse<GiftListResult>> = apiService.getGiftPackage()

    /**
     * The response body here is a plain String, not a bean.
     */
    fun receiveGiftOnFirstLogin(): Observable<HttpResponse<String>> =
            apiService.receiveGiftOnFirstLogin()
}
