/*
 * The Model takes the skill type id as a string plus a page number and answers with one
 * OrderListResultBean page. The View receives the whole list loaded so far with hasMore. It also
 * has separate calls for loading, refreshing, empty or failed data, no network, and the end of a
 * load-more.
 */
package com.draretec.voice.order.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.bean.OrderListBean
import com.draretec.voice.order.bean.OrderListResultBean
import io.reactivex.Observable

/** One tab of the order hall (OrderListPageFragment): the anchors of one skill type, by page. */
class OrderListPageContact {

    interface Model {
        fun getOrderList(cid: String, pageNum: Int): Observable<HttpResponse<OrderListResultBean>>
        fun getAnchorInfo(id: String): Observable<HttpResponse<SyUserBean>>
    }

    interface View : BaseView {
        fun showOrderList(orders: List<OrderListBean>, hasMore: Boolean)
        fun showRefreshing(isShow: Boolean)
        fun showContent()
        fun loading()
        fun errorNoNet()
        fun errorNoData(error: StateLayout.Error)
        fun loadMoreComplete()
    }
}
