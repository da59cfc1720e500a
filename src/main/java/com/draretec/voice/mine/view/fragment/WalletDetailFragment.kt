/*
 * Shows one kind of wallet record list, picked by the int under WALLET_DETAIL_KEY, and pages
 * through it with WalletDetailPresenter. initView reads the type, attaches the view and asks for
 * the first page. Scrolling to the end calls getMoreWalletDetailList and a retry calls
 * getWalletDetailList, both with the same type. The presenter answers through the
 * WalletDetailContact.View methods, which switch the state layout and refill the adapter.
 */
package com.draretec.voice.mine.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.WalletDetailAdapter
import com.draretec.voice.mine.bean.WalletDetailBean
import com.draretec.voice.mine.contact.WalletDetailContact
import com.draretec.voice.mine.presenter.WalletDetailPresenter
import com.draretec.voice.voice.lib.constant.MineConstant

/**
 * One page of WalletDetailActivity: the coin or shine income or outcome records
 * (MineConstant.DETAIL_*, given under WALLET_DETAIL_KEY), 20 a page, more on scrolling.
 */
@Route(path = "/mine/WalletDetailFragment")
class WalletDetailFragment : BaseMVPFragment<WalletDetailPresenter>(), WalletDetailContact.View {

    private val adapter = WalletDetailAdapter()
    /**
     * Falls back to coin income both when no arguments are given and when the key is missing.
     */
    private var detailType = MineConstant.DETAIL_COIN_INCOME

    override fun provideLayout(): Int = R.layout.mine_fragment_wallet_detail

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        detailType = arguments?.getInt(MineConstant.WALLET_DETAIL_KEY, MineConstant.DETAIL_COIN_INCOME)
                ?: MineConstant.DETAIL_COIN_INCOME
        val list = findViewById2<RecyclerView>(R.id.wallet_detail_list)
        list.layoutManager = LinearLayoutManager(mActivity)
        list.adapter = adapter
        // Load-more requests reuse detailType, so a single fragment never mixes record kinds.
        adapter.setOnLoadMoreListener({ mPresenter?.getMoreWalletDetailList(detailType) }, list)
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.getWalletDetailList(detailType)
            }
        })
        // The first page is requested only after the view is attached and the list is set up.
        mPresenter?.getWalletDetailList(detailType)
    }

    override fun showLoading() {
        stateLayout.showLoading()
    }

    /**
     * Hiding the loading state simply shows the content.
     */
    override fun hideLoading() {
        stateLayout.showContent()
    }

    /**
     * setNewData replaces everything the adapter shows. Each call must therefore carry every
     * record loaded so far, not just the newest page; otherwise earlier pages vanish.
     */
    override fun showWalletDetails(details: List<WalletDetailBean>, hasMore: Boolean) {
        stateLayout.showContent()
        adapter.setNewData(ArrayList(details))
        // With more pages the load-more footer resets for the next scroll; without them paging
        // ends and the footer is hidden.
        if (hasMore) adapter.loadMoreComplete() else adapter.loadMoreEnd(true)
    }

    override fun showEmptyState() {
        stateLayout.showError(getString(R.string.mine_wallet_detail_empty), StateLayout.Error.DATA_NULL)
    }

    override fun showErrorState() {
        stateLayout.showError(getString(R.string.mine_wallet_detail_error), StateLayout.Error.DATA_ERROR)
    }
}
