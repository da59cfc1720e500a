/*
 * Fetches the wallet balances by passing MineServiceImpl.getMyWallet through
 * BaseHttpLoader.observeSync; no state is kept between calls.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.contact.MyWalletContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

/** The wallet screen's model: the balances of /sales/wallet. */
class MyWalletModel : MyWalletContact.Model {
    override fun getMyWallet(): Observable<HttpResponse<MyWalletBean>> {
        // Each call builds a fresh request, so calling again rereads the balances.
        return BaseHttpLoader.observeSync(MineServiceImpl.getMyWallet())
    }
}
