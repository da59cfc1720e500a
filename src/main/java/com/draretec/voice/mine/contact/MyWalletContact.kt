/*
 * Defines the wallet screen contract: the Model fetches wallet data as an Observable HttpResponse,
 * and the View can show the wallet, a loading state, content, or a no-network error.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class MyWalletContact {

    interface Model {
        fun getMyWallet(): Observable<HttpResponse<MyWalletBean>>

    }

    interface View : BaseView {
        fun showMyWallet(myWallet: MyWalletBean)
        fun loading()
        fun showContent()
        fun errorNoNet()
    }

    interface Presenter {
        fun getMyWallet()
    }
}
