/*
 * Singleton pay API built on BaseApi with PayService. Each method forwards to apiService and
 * returns its Observable of HttpResponse for the recharge list, recharge orders, the integral
 * menu, integral purchase and recharge images. Only recharge adds arguments of its own.
 */
package com.draretec.voice.mine.api.impl

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.mine.api.service.PayService
import com.draretec.voice.mine.bean.IntegralMenuListBean
import com.draretec.voice.mine.bean.TopUpImageListBean
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.pay.lib.OrderResultBean
import io.reactivex.Observable

object PayServiceImpl : BaseApi<PayService>(serviceClass = PayService::class.java) {

    /**
     * 充值列表
     */
    fun getChargeList(): Observable<HttpResponse<TopUpProportionList>> {
        return apiService.getChargeList()
    }

    /**
     * 充值
     */
    fun recharge(package_id: Int, pay_mode: Int = 4, thirdPayMode: Int, room_id: String = "0"): Observable<HttpResponse<OrderResultBean>> {
        // Argument order differs from the signature: thirdPayMode is passed before pay_mode, and
        // the last value is 1 when BaseApplication.isLeading() is true, else 0. Since thirdPayMode
        // has no default and follows pay_mode, callers must name it to keep pay_mode at 4; e.g.
        // recharge(5, thirdPayMode = 2) sends (5, 2, 4, "0", flag).
        return apiService.recharge(package_id,thirdPayMode,pay_mode,room_id, if (BaseApplication.isLeading()) 1 else 0)
    }

    /**
     * 积分列表
     */
    fun getIntegralMenu(): Observable<HttpResponse<IntegralMenuListBean>> {
        return apiService.getIntegralMenu()
    }

    /**
     * 购买积分
     */

    fun buyIntegral(id: Int): Observable<HttpResponse<Nothing>> {

        // The body type is Nothing, so only the response's status fields can carry information.
        return apiService.buyIntegral(id)

    }

    /**
     * 充值图片列表
     */
    fun getImageList(): Observable<HttpResponse<TopUpImageListBean>> {
        return apiService.getImageList()
    }


}
