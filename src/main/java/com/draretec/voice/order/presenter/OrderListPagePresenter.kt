/*
 * mOrders collects every loaded page, and mPage remembers the last page that arrived. Refresh and
 * load-more both go through load, which ties each request to the view through bindAutoDispose. The
 * view always gets a copy of the whole list, never mOrders itself.
 */
package com.draretec.voice.order.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.order.contact.OrderListPageContact
import com.draretec.voice.order.model.OrderListPageModel

/**
 * One tab of the order hall: the first page (again on refresh), the next pages on load-more, and a
 * tap on an anchor who is not live, which opens the chat with them.
 */
class OrderListPagePresenter : BasePresenter<OrderListPageContact.View>() {

    private val mModel = OrderListPageModel()
    private var mPage = 1
    private val mOrders = arrayListOf<com.draretec.voice.order.bean.OrderListBean>()

    fun getOrderList(cid: String, isShowLoading: Boolean) {
        if (isShowLoading) view?.loading()
        // mOrders is cleared only when page 1 arrives, so a failed refresh leaves mOrders as it
        // was.
        load(cid, 1)
    }

    fun loadMoreOrderList(cid: String) {
        load(cid, mPage + 1)
    }

    private fun load(cid: String, page: Int) {
        mModel.getOrderList(cid, page).`as`(view!!.bindAutoDispose())
            .subscribe({
                view?.showContent()
                view?.showRefreshing(false)
                val result = it.data
                // Missing data counts as no data on any page: it ends the load-more spinner and
                // leaves mPage and mOrders untouched.
                if (result == null) {
                    view?.loadMoreComplete()
                    view?.errorNoData(StateLayout.Error.DATA_NULL)
                    return@subscribe
                }
                // After pages 1 and 2, mPage is 2. If page 3 then fails, mPage stays 2, so the
                // next load-more asks for page 3 again.
                mPage = page
                if (page == 1) mOrders.clear()
                mOrders.addAll(result.list ?: emptyList())
                view?.showOrderList(ArrayList(mOrders), result.hasMore)
            }, {
                LogUtils2.error("error $it")
                view?.showRefreshing(false)
                view?.loadMoreComplete()
                // While connected, the failure is shown as a data error; otherwise the no-network
                // page appears.
                if (NetworkUtils2.isConnected()) view?.errorNoData(StateLayout.Error.DATA_ERROR) else view?.errorNoNet()
            })
    }

    /** Opens the chat with the anchor (as OrderPersonPresenter.goIM does). */
    fun handleUserClick(userId: String) {
        mModel.getAnchorInfo(userId).`as`(view!!.bindAutoDispose())
            .subscribe(OrderPersonPresenter.OpenChatConsumer, OrderPersonPresenter.GoIMErrorConsumer)
    }
}
