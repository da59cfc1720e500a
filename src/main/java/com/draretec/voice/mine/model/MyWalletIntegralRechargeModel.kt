/*
 * Implements MyWalletIntegralRechargeContact.Model by wrapping service calls in
 * BaseHttpLoader.observeSync. The wallet comes from MineServiceImpl, while the integral menu and
 * purchase come from PayServiceImpl. The model keeps no state and sets no call order.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.api.impl.PayServiceImpl
import com.draretec.voice.mine.contact.MyWalletIntegralRechargeContact
import com.draretec.voice.mine.bean.IntegralMenuListBean
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

class MyWalletIntegralRechargeModel: MyWalletIntegralRechargeContact.Model{

    override fun getMyWallet(): Observable<HttpResponse<MyWalletBean>> {
        return BaseHttpLoader.observeSync(MineServiceImpl.getMyWallet())
    }

    override fun getIntegralMenu(): Observable<HttpResponse<IntegralMenuListBean>> {
        return BaseHttpLoader.observeSync(PayServiceImpl.getIntegralMenu())
    }

    /**
     * The Nothing type argument leaves no payload to read, so callers go by the response's other
     * fields. The id is passed to PayServiceImpl.buyIntegral unchanged.
     */
    override fun buyIntegral(id: Int): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(PayServiceImpl.buyIntegral(id))
    }
}
