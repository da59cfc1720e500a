/*
 * The three nested interfaces split the order hall into parts. A Model fetches skill types and
 * banner entries, a Presenter is what the fragment calls to load them, and a View shows tabs,
 * banner, refresh and error states. The Model's getHomeFocus takes a room type that the
 * Presenter's does not, so the presenter side must supply it.
 */
package com.draretec.voice.order.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.Observable

/** The order hall (OrderListFragment): skill types as tabs over a banner. */
class OrderListContact {

    interface Model {
        fun getOrderTab(): Observable<HttpResponse<List<OrderTitleTypeBean>>>
        fun getHomeFocus(roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>>
    }

    interface View : BaseView {
        /** The skill types arrived: one tab page each. */
        fun showContent(data: List<OrderTitleTypeBean>)
        fun showHomeFocus(homeFocus: List<HomeFocusBean>)
        fun showRefreshing(isShow: Boolean)
        fun getChannelID()
        fun showStateContent()
        fun showNoNetwork()
        fun showError(error: StateLayout.Error)
        fun handleOnVisibilityChangedToUser(isVisibleToUser: Boolean)
    }

    interface Presenter {
        fun getTab()
        fun getHomeFocus()
    }
}
