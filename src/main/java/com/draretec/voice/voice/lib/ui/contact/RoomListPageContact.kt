/*
 * Declares the contract for one page of rooms under a category id (cid). The presenter loads the
 * first page or further pages and the manual list through the model. It reports the rooms with a
 * hasMore flag, and it joins a room with a password, after which the view's goChatRoom is called.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.HomeMaunalResult
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoomListResult
import com.draretec.voice.voice.lib.bean.RoomWithOrderBean
import io.reactivex.Observable

/** One page of rooms of a cid (RoomListSinglePageFragment). */
class RoomListPageContact {

    interface Model {
        /**
         * Needs the caller's uid and the password, which may be empty for an open room.
         */
        fun joinRoom(rid: String, uid: Int, password: String): Observable<HttpResponse<JoinRoomResut>>
        fun getHomeMaunalList(cid: Int): Observable<HttpResponse<HomeMaunalResult>>
        /**
         * One page of rooms for the cid; the page number comes from the presenter.
         */
        fun getRoomList(page: Int, cid: Int): Observable<HttpResponse<RoomListResult>>
    }

    interface View : BaseView {
        fun showRoomList(rooms: List<RoomWithOrderBean>, hasMore: Boolean)
        fun goChatRoom()
        fun showRefreshing(isShow: Boolean)
        fun loading()
        fun showContent()
        fun errorNoNet()
        fun errorNoData(error: StateLayout.Error)
        /**
         * Ends the load-more spinner after getMoreRoomList.
         */
        fun loadMoreComplete()
    }

    interface Presenter {
        /**
         * isShowLoading decides whether the full loading state is shown for this load.
         */
        fun getRoomList(cid: Int, isShowLoading: Boolean, isSimple: Boolean)
        fun getMoreRoomList(cid: Int)
        fun joinRoom(rid: String, uid: Int, password: String)
    }
}
