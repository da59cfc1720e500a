/*
 * Defines one wallet-record page's contract. The Presenter offers a first-page call and a
 * next-page call for each record list, plus a pair chosen by detailType. The View gets each page
 * with a hasMore flag, or shows an empty or error state.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.mine.bean.WalletDetailBean

/** One page of wallet records (WalletDetailFragment) and WalletDetailPresenter. */
class WalletDetailContact {

    interface View : BaseView {
        fun showLoading()
        fun hideLoading()
        fun showWalletDetails(details: List<WalletDetailBean>, hasMore: Boolean)
        fun showEmptyState()
        fun showErrorState()
    }

    interface Presenter {
        fun getWalletDetailList(detailType: Int)
        fun getMoreWalletDetailList(detailType: Int)
        fun getShineInComeList()
        fun getMoreShineInComeList()
        fun getShineOutComeList()
        fun getMoreShineOutComeList()
        fun getCoinOutComeList()
        fun getMoreCoinOutComeList()
        fun getCoinInComeList()
        fun getMoreCoinInComeList()
    }
}
