package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observer

/**
 * A room's managed users (RoomInfoManageActivity, RoomManagePresenter): its admins, its muted users
 * and its removed users (the blacklist), by manage type (RoomConstants.ROOM_INFO_MANAGE_CODE,
 * ROOM_INFO_NAME, ROOM_INFO_NOTICE).
 */
class RoomManageContact {

    interface View : BaseView {
        fun showLoading()

        fun hideLoading()

        /** Everything loaded so far; hasMore while pages remain. */
        fun showUsers(users: List<SyUserBean>, hasMore: Boolean)

        /**
         * The list's total on the server, which may exceed the users loaded so far.
         */
        fun showTotal(total: Int)

        /** The user may not manage this room. */
        fun showNoPermission()
    }

    interface Presenter {
        fun getRoomAdminerList(rid: String)
        /**
         * Loads the next page and appends it to the pages already shown.
         */
        fun getMoreRoomAdminerList(rid: String)
        fun roomAdminerAdd(rid: String, uid: Int)
        /**
         * The response goes to the given Observer, not to the view.
         */
        fun roomAdminerDelete(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>)
        /**
         * manageType selects which of the room's managed lists to load.
         */
        fun getRoomManageList(rid: String, manageType: Int)
        fun getMoreRoomManageList(rid: String, manageType: Int)
        fun roomManageDelete(rid: String, uid: Int, manageType: Int, it: Observer<HttpResponse<ActionResult>>)
        fun getRoomGoOutList(rid: String)
        fun getMoreRoomGoOutList(rid: String)
        fun getRoomSilenceList(rid: String)
        fun getMoreRoomSilenceList(rid: String)
        /**
         * Cancelling a removal or a mute also answers through the caller's Observer.
         */
        fun userGooutCancel(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>)
        fun userSilenceCancel(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>)
    }
}
