/*
 * Defines the top-up MVP contract. The View receives the packages, the balance, the banners and
 * each payment outcome through separate callbacks, while the Presenter loads the data and starts a
 * charge.
 */
package com.draretec.voice.mine.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.mine.bean.TopUpImageBean
import com.draretec.voice.mine.bean.TopUpProportionList

/** The top-up screens (SyTopUpFragment, SyTopUpHalfFragment) and TopUpPresenter. */
class TopUpContact {

    interface View : BaseView {
        fun getContext(): Context
        fun onPayParams(chargeID: Int, chargeCount: Int)
        fun onPaySuccess(price: String)
        fun onPayFailed()
        fun onPayCanceled()
        fun callExit()
        fun onBalanceResult(result: String?)
        fun onTopUpProportionResult(list: TopUpProportionList)
        fun showNetError()
        fun showError()
        /**
         * The default is false, so Kotlin callers can call it with no argument.
         */
        fun showLoading(showContent: Boolean = false)
        fun showSuccess()
        fun showImageList(images: List<TopUpImageBean>)
    }

    interface Presenter {
        fun requestTopUpProportion()
        fun getWallet()
        fun goCharge(currentIndex: Int, thirdPayMode: Int, roomID: String)
        fun start()
    }
}
