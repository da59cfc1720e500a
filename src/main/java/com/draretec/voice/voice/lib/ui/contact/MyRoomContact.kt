/*
 * Declares the contract for the screen listing the user's own rooms. The presenter asks the model
 * for paged room lists, for whether the user may create a room and for the room types, and pushes
 * each result to the view.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.CreateRoomType
import com.draretec.voice.voice.lib.bean.RoomListResult
import io.reactivex.Observable

/**
 * My rooms (the rooms I own or administer) and the way to create one: MyRoomFragment (View),
 * MyRoomPresenter, MyRoomModel.
 */
class MyRoomContact {

    interface View : BaseView {
        /**
         * Receives the rooms to show and whether another page may follow, which decides if
         * getMyMoreRoomList is worth calling.
         */
        fun showMyRoomList(rooms: List<RoomBean>, hasMore: Boolean)

        /** The user may create a room: the title bar offers it. */
        fun showCreateRoom()

        fun showContent()

        fun loading()

        fun errorNoNet()

        fun errorNoData(error: StateLayout.Error)

        /**
         * Receives the room types the user can pick from when creating a room.
         */
        fun showCreateRoomType(data: MutableList<CreateRoomType>)
    }

    interface Presenter {
        fun getMyRoomData()

        fun getMyMoreRoomList()

        fun checkCreateEnable()

        fun getCreateRoomType()
    }

    interface Model {
        fun getCreateRoomType(): Observable<HttpResponse<List<CreateRoomType>>>

        fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>>

        /**
         * Returns one page of the user's rooms per call; the presenter chooses which page.
         */
        fun getMyRoomList(page: Int): Observable<HttpResponse<RoomListResult>>
    }
}
