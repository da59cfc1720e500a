/*
 * Declares the contract for one room-type tab. The presenter loads the banner by room type, the
 * room notices and the streamer hour top. It drives the view's loading, content, error and
 * refreshing states.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import io.reactivex.Observable

/** The room list of one room type (RoomListFragment): its banner, notices and the 12-hour top. */
class RoomListContact {

    interface Model {
        fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>>
        /**
         * roomType picks which tab's banner items come back.
         */
        fun getHomeFocus(roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>>
        fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>>
    }

    interface View : BaseView {
        fun loading()
        fun showContent()
        fun errorNoNet()
        fun errorNoData(error: StateLayout.Error)
        /**
         * Turns the pull-to-refresh indicator on or off.
         */
        fun showRefreshing(isShow: Boolean)
        fun showHomeFocus(homeFocus: List<HomeFocusBean>)
        fun showStreamerHourTop(hourTopUserBean: HourTopUserBean)
        /**
         * The counterpart of showStreamerHourTop, with no data.
         */
        fun showUnStreamerHourTop()
    }

    interface Presenter {
        fun getRoomAlert()
        fun getHomeFocus(roomType: Int)
        fun getStreamerHourTop()
    }
}
