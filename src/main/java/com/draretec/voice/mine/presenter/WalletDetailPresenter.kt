/*
 * Loads paged wallet history for four lists: coin income, coin outcome, shine income and shine
 * outcome. getWalletDetailList and getMoreWalletDetailList dispatch on detailType. First-page
 * calls reset pageNum to 1, and load-more calls increment it. Each call then subscribes the one
 * shared observer, which collects the pages into walletDetails. The page counter and the collected
 * list are shared by all four types, so changing type must begin with a first-page call. A
 * detailType that matches none of the four does nothing.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.bean.DetailListBean
import com.draretec.voice.mine.bean.WalletDetailBean
import com.draretec.voice.mine.contact.WalletDetailContact
import com.draretec.voice.mine.model.WalletDetailModel
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.constant.MineConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.ArrayList

class WalletDetailPresenter : BasePresenter<WalletDetailContact.View>(), WalletDetailContact.Presenter {

    private val walletModel: WalletDetailModel = WalletDetailModel()
    /**
     * The items collected from every loaded page. The same instance is handed to the view on each
     * update.
     */
    private val walletDetails = ArrayList<WalletDetailBean>()
    /**
     * 1-based index of the page being requested. The observer reads it again when the response
     * arrives.
     */
    private var pageNum = 1

    override fun getWalletDetailList(detailType: Int) {
        view?.showLoading()
        when (detailType) {
            MineConstant.DETAIL_COIN_INCOME -> getCoinInComeList()
            MineConstant.DETAIL_COIN_OUTCOME -> getCoinOutComeList()
            MineConstant.DETAIL_SHINE_INCOME -> getShineInComeList()
            MineConstant.DETAIL_SHINE_OUTCOME -> getShineOutComeList()
        }
    }

    override fun getMoreWalletDetailList(detailType: Int) {
        when (detailType) {
            MineConstant.DETAIL_COIN_INCOME -> getMoreCoinInComeList()
            MineConstant.DETAIL_COIN_OUTCOME -> getMoreCoinOutComeList()
            MineConstant.DETAIL_SHINE_INCOME -> getMoreShineInComeList()
            MineConstant.DETAIL_SHINE_OUTCOME -> getMoreShineOutComeList()
        }
    }

    override fun getShineInComeList() {
        pageNum = 1
        getShineInComeData()
    }

    override fun getMoreShineInComeList() {
        // The counter moves forward before the request is sent, so the response handler sees the
        // page that was just asked for.
        pageNum += 1
        getShineInComeData()
    }

    override fun getShineOutComeList() {
        pageNum = 1
        getShineOutComeData()
    }

    override fun getMoreShineOutComeList() {
        pageNum += 1
        getShineOutComeData()
    }

    override fun getCoinOutComeList() {
        pageNum = 1
        getCoinOutComeData()
    }

    override fun getMoreCoinOutComeList() {
        pageNum += 1
        getCoinOutComeData()
    }

    override fun getCoinInComeList() {
        pageNum = 1
        getCoinInComeData()
    }

    override fun getMoreCoinInComeList() {
        pageNum += 1
        getCoinInComeData()
    }

    /**
     * A single observer instance is subscribed to every request, whichever of the four lists it
     * comes from.
     */
    private val observer = object : Observer<HttpResponse<DetailListBean>> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }


        override fun onNext(t: HttpResponse<DetailListBean>) {
            handleDetailResponse(t)
        }

        private fun handleDetailResponse(t: HttpResponse<DetailListBean>) {
            if (t.isSuccess()) {
                // Page 1 replaces the list, and any later page is appended to it.
                if (pageNum == 1) {
                    walletDetails.clear()
                }
                t.data?.let {
                    // With totalpage 3, page 2 gives true and page 3 gives false. A totalpage of 0
                    // or less always gives false.
                    val hasMore = pageNum < it.totalpage
                    // A null list still refreshes the view with the items already collected.
                    it.list?.let { walletDetails.addAll(it) }
                    view?.showWalletDetails(walletDetails, hasMore)
                }
            } else {
                // A failed response hides the loading state and shows the error state.
                view?.hideLoading()
                ToastUtils2.showToast(t.message)
                view?.showErrorState()
            }
        }

        override fun onError(e: Throwable) {
            view?.hideLoading()
            // An ApiException with this code shows the empty state instead of the error state, and
            // loading is hidden in both cases.
            if (e is ApiException && e.code == 10020000) {//数据为空
                view?.showEmptyState()
            } else {
                LogUtils2.e(e.message)
                view?.showErrorState()
            }
        }
    }

    private fun getCoinOutComeData() {
        // Each request asks for 20 items per page.
        walletModel.getCoinOutComeList(pageNum, 20).subscribe(observer)
    }

    private fun getCoinInComeData() {
        walletModel.getCoinInComeList(pageNum, 20).subscribe(observer)
    }

    private fun getShineOutComeData() {
        walletModel.getShineOutComeList(pageNum, 20).subscribe(observer)
    }

    private fun getShineInComeData() {
        walletModel.getShineInComeList(pageNum, 20).subscribe(observer)
    }
}
