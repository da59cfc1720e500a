/*
 * Wraps four MineServiceImpl page requests, coin and shine each split into income and outcome, in
 * BaseHttpLoader.observeSync. pageNum and pageSize pass through unchanged and no state is kept, so
 * callers track the page themselves.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.bean.DetailListBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

/** Pages of the wallet's coin and shine income and outcome records. */
class WalletDetailModel {
    /**
     * All four methods share this shape; only the MineServiceImpl call differs.
     */
    fun getCoinInComeList(pageNum: Int, pageSize: Int): Observable<HttpResponse<DetailListBean>> =
            BaseHttpLoader.observeSync(MineServiceImpl.getCoinInComeList(pageNum, pageSize))

    fun getCoinOutComeList(pageNum: Int, pageSize: Int): Observable<HttpResponse<DetailListBean>> =
            BaseHttpLoader.observeSync(MineServiceImpl.getCoinOutComeList(pageNum, pageSize))

    fun getShineInComeList(pageNum: Int, pageSize: Int): Observable<HttpResponse<DetailListBean>> =
            BaseHttpLoader.observeSync(MineServiceImpl.getShineInComeList(pageNum, pageSize))

    fun getShineOutComeList(pageNum: Int, pageSize: Int): Observable<HttpResponse<DetailListBean>> =
            BaseHttpLoader.observeSync(MineServiceImpl.getShineOutComeList(pageNum, pageSize))
}
