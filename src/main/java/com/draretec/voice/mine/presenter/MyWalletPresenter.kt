/*
 * Loads the wallet for the wallet screen: it shows a loading state, passes any returned wallet
 * data to the view, and returns to content whether the request succeeds or fails.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.mine.contact.MyWalletContact
import com.draretec.voice.mine.model.MyWalletModel
import com.draretec.voice.network.exception.ApiException

import io.reactivex.functions.Consumer

class MyWalletPresenter : BasePresenter<MyWalletContact.View>(), MyWalletContact.Presenter {
    private val mModel = MyWalletModel()

    override fun getMyWallet() {
        view?.loading()
        mModel.getMyWallet()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let {
                    view?.showMyWallet(it)
                }
                view?.showContent()
            }, Consumer {
                view?.showContent()
                // 10020000 is the only code shown as no network. All other failures are just
                // logged and leave the content view in place.
                if (it is ApiException && it.code == 10020000) {
                    view?.errorNoNet()
                } else {
                    LogUtils2.e(it.message)
                }
            })
    }
}
