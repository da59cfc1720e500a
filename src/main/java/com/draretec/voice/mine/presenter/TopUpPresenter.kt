/*
 * Runs the top-up screen: it loads the coin balance, the top-up options and an image list from a
 * TopUpModel, passes the results to the view, and starts a cashier payment for the option the user
 * picks. Fetched options are cached on the model's list field. goCharge reads that cache, so
 * options must have arrived before a charge can go ahead; until then goCharge requests them again.
 * Every subscription is bound to the view's auto-dispose. The view must be attached when a request
 * method is called, because it is dereferenced with !!.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.mine.contact.TopUpContact
import com.draretec.voice.mine.model.TopUpModel
import com.draretec.voice.pay.lib.EnterCashierCallback
import com.draretec.voice.pay.lib.EnterCashierTask
import io.reactivex.Observable

class TopUpPresenter : TopUpContact.Presenter, BasePresenter<TopUpContact.View>() {
    /**
     * Supplies the request streams and holds the cached option list that every method shares.
     */
    private val topUpModel = TopUpModel()

    override fun requestTopUpProportion() {
        topUpModel
                .requestTopUpProportion()
                .`as`(view!!.bindAutoDispose())
                .subscribe(
                        {
                            // A response with null data is ignored; otherwise it replaces the
                            // cache before the view receives it.
                            it.data?.run {
                                topUpModel.list = this
                                view?.onTopUpProportionResult(this)
                            }
                        },
                        ProportionErrorConsumer)
    }

    override fun getWallet() {
        topUpModel.myWallet.`as`(view!!.bindAutoDispose())
                .subscribe({
                    // Null data passes a null balance to the view.
                    view!!.onBalanceResult(it.data?.coin_amount)
                }, WalletErrorConsumer)
    }

    override fun goCharge(
        currentIndex: Int,
        thirdPayMode: Int,
        roomID: String
    ) {
        val proportionList = topUpModel.list?.list
        // Guards the index: with 3 cached options, index 3 takes the else branch and refetches the
        // options instead of charging.
        if (proportionList != null && proportionList.size > currentIndex) {
            view?.onPayParams(proportionList[currentIndex].id, proportionList[currentIndex].coin)
            // Loading stays visible until a cashier callback or the recharge error branch calls
            // showSuccess.
            view?.showLoading(true)
            topUpModel
                .recharge(currentIndex, thirdPayMode, roomID)
                .`as`(view!!.bindAutoDispose())
                .subscribe(
                        { response ->
                            response.data?.let {
                                // The order result is handed to the cashier, which runs the
                                // payment for the given pay mode and reports the outcome through
                                // this callback.
                                EnterCashierTask(view!!.getContext())
                                        .apply {
                                            setmEnterCashierCallback(
                                                object : EnterCashierCallback {
                                                    // Each outcome first clears the loading state, then
                                                    // forwards that outcome to the view.
                                                    override fun onPaySuccess(price: String) {
                                                        view?.showSuccess()
                                                        view?.onPaySuccess(price)
                                                    }

                                                    override fun callExit() {
                                                        view?.showSuccess()
                                                        view?.callExit()
                                                    }

                                                    override fun onPayFailed() {
                                                        view?.showSuccess()
                                                        view?.onPayFailed()
                                                    }

                                                    override fun onPayCanceled() {
                                                        view?.showSuccess()
                                                        view?.onPayCanceled()
                                                    }
                                                }
                                            )
                                            setmOrderResultBean(it)
                                        }
                                        .startSimple(thirdPayMode)
                            }
                        },
                        {
                            view?.showSuccess()
                        }
                )
        } else {
            requestTopUpProportion()
        }
    }

    override fun start() {
        val wallet = topUpModel.myWallet
        val proportionList = topUpModel.requestTopUpProportion()
        view?.showLoading()
        // zip waits for both the wallet and option responses, so the balance and options appear
        // together; if either request fails, the error branch runs instead.
        Observable.zip(
                wallet, proportionList,
                WalletProportionPairer
        )
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    it.first.data?.let {
                        view!!.onBalanceResult(it.coin_amount)
                    }
                    it.second.data?.let {
                        topUpModel.list = it
                        view?.onTopUpProportionResult(it)
                    }
                    view?.showSuccess()
                }, {
                    LogUtils2.e(it)
                    // Connectivity decides which error screen is shown.
                    if (!NetworkUtils2.isConnected()) {
                        view?.showNetError()
                    } else {
                        view?.showError()
                    }
                })
        // The image list loads separately from the zip, so its failure is swallowed without
        // affecting the rest of the screen.
        topUpModel.imageList.`as`(view!!.bindAutoDispose())
                .subscribe({ response ->
                    response.data?.let {
                        view?.showImageList(it.list)
                    }
                }, ImageListErrorConsumer)
    }

}
