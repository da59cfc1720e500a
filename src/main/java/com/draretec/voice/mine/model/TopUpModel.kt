/*
 * Requests the wallet, the top-up images, the package list and a recharge order from the pay and
 * mine services, each through BaseHttpLoader.observeSync.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.api.impl.PayServiceImpl
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.bean.TopUpImageListBean
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.pay.lib.OrderResultBean
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

/**
 * The top-up screen's requests. list caches the packages last shown, so recharge can turn the
 * grid's index into the package id.
 */
class TopUpModel {
    var list: TopUpProportionList? = null

    /**
     * A getter, so every read builds a new Observable rather than reusing one.
     */
    val myWallet: Observable<HttpResponse<MyWalletBean>>
        get() = BaseHttpLoader.observeSync(MineServiceImpl.getMyWallet())

    val imageList: Observable<HttpResponse<TopUpImageListBean>>
        get() = BaseHttpLoader.observeSync(PayServiceImpl.getImageList())

    fun requestTopUpProportion(): Observable<HttpResponse<TopUpProportionList>> =
            BaseHttpLoader.observeSync(PayServiceImpl.getChargeList())

    /**
     * The caller must store the fetched package list in list before calling: a null list throws,
     * and index must be in range; index 2 sends the id of the third package.
     */
    fun recharge(index: Int, thirdPayMode: Int, roomID: String): Observable<HttpResponse<OrderResultBean>> =
            BaseHttpLoader.observeSync(PayServiceImpl.recharge(list!!.list[index].id, thirdPayMode = thirdPayMode, room_id = roomID))
}
