/*
 * Defines the Model and Presenter of integral recharge. The Model wraps the wallet, package-list
 * and purchase calls as Observables, and the Presenter exposes the screen's actions.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.mine.bean.IntegralMenuListBean
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/** Integral recharge: buying integral packages with coins. */
class MyWalletIntegralRechargeContact {

    interface Model {
        fun getMyWallet(): Observable<HttpResponse<MyWalletBean>>
        fun getIntegralMenu(): Observable<HttpResponse<IntegralMenuListBean>>
        /**
         * Takes an IntegralMenuBean id; the answer carries no data.
         */
        fun buyIntegral(id: Int): Observable<HttpResponse<Nothing>>
    }

    interface Presenter {
        fun getInitData()
        fun onBuyIntegral(id: Int)
        fun getWallet()
    }
}
