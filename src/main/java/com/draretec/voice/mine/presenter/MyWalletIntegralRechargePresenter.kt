/*
 * Drives the integral recharge screen: it loads the coin balance and the integral menu together,
 * exchanges a selected menu item, and then reloads the balance. Each request comes from
 * MyWalletIntegralRechargeModel and is tied to the fragment through bindAutoDispose. Load failures
 * switch the fragment to an error state, while exchange failures only produce toasts or the
 * password dialog.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.bean.IntegralMenuListBean
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.contact.MyWalletIntegralRechargeContact
import com.draretec.voice.mine.model.MyWalletIntegralRechargeModel
import com.draretec.voice.mine.view.fragment.MyWalletIntegralRechargeFragment
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class MyWalletIntegralRechargePresenter :
    BasePresenter<MyWalletIntegralRechargeFragment>(),
    MyWalletIntegralRechargeContact.Presenter {
    val mModel = MyWalletIntegralRechargeModel()

    override fun getInitData() {
        val wallet = mModel.getMyWallet()
        val integralMenu = mModel.getIntegralMenu()

        // The view!! calls below require an attached view and throw if the presenter has none.
        view?.showLoading()

        // Waits for both the wallet and the integral menu before updating the view
        Observable.zip(wallet, integralMenu,
            BiFunction { t1: HttpResponse<MyWalletBean>, t2: HttpResponse<IntegralMenuListBean> -> Pair(t1, t2) })
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // zip emits a single pair only after both responses arrive, and if either request
                // fails only the error consumer runs. A null data part just skips that update, and
                // showContent still follows.
                it.first.data?.let {
                    view!!.setCoinAmount(it.coin_amount)
                }
                it.second.data?.let {
                    view?.setIntegralList(it.list)
                }
                view?.showContent()
            }, Consumer {
                LogUtils2.e(it)
                // Offline and server failures are told apart by checking connectivity when the
                // error arrives, not by the error type.
                if (!NetworkUtils2.isConnected()) {
                    view?.errorNoNet()
                } else {
                    view?.showError()
                }
            })
    }

    override fun onBuyIntegral(id: Int) {
        mModel.buyIntegral(id)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                ToastUtils2.show("兑换成功")
                // Reloads the wallet so the shown coin amount is current after the exchange. A
                // failure here puts the whole view into its error state even though the exchange
                // succeeded.
                getWallet()
            }, Consumer {
                // Only ApiException codes are mapped to feedback, so any other throwable ends here
                // with no toast or log.
                if (it is ApiException) {
                    when {
                        it.code == 4003 -> {
                            view?.showSetPasswordDialog()
                        }
                        //4002-查询余额失败
                        it.code == 4002 -> {
                            ToastUtils2.show("查询余额失败")
                        }
                        //4007-支付套餐不存在
                        it.code == 4007 -> {
                            ToastUtils2.show("无对应的支付套餐")
                        }
                        else -> {
                            ToastUtils2.show("兑换失败，请稍后重试")
                        }
                    }
                }
            })
    }

    override fun getWallet() {
        mModel.getMyWallet()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let {
                    view?.setCoinAmount(it.coin_amount)
                }
            }, Consumer {
                LogUtils2.e(it)
                if (!NetworkUtils2.isConnected()) {
                    view?.errorNoNet()
                } else {
                    view?.showError()
                }
            })
    }
}
