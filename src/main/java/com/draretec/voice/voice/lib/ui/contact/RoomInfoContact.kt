/*
 * Declares the contract for the room settings screen. Saving sends every room field at once
 * through roomUpdate, and setUpdatePassword reports that the update has been answered. A chosen
 * cover goes through imgCheck before use, with the outcome given to showImgCheck. The password and
 * the admin count are loaded separately by room id.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import com.draretec.voice.voice.lib.bean.RoomManageBean
import com.draretec.voice.voice.lib.bean.RoomPassword
import io.reactivex.Observable

/**
 * The room settings (RoomInfoActivity): the room's fields are saved through roomUpdate, a new
 * cover is checked first (imgCheck), and the host sees the password and the number of admins.
 */
class RoomInfoContact {

    interface View : BaseView {
        fun showRoomInfo(roombean: RoomBean)

        /**
         * Receives only the number of admins, not the list itself.
         */
        fun showRoomInfoAdminNum(num: Int)

        fun showRoomPassword(password: RoomPassword)

        /** An update has been answered (saved or not). */
        fun setUpdatePassword()

        /**
         * isCheck is the image check's outcome for the cover just tried.
         */
        fun showImgCheck(isCheck: Boolean)
    }

    interface Presenter {
        /**
         * background_url defaults to an empty string here so callers may omit it; the model
         * version has no default, so the presenter always passes it on.
         */
        fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String, background: Int, background_url: String = "")

        fun getRoomAdminerList(rid: String)

        fun getRoomPassword(rid: String)

        fun imgCheck(imgurl_file: String)
    }

    interface Model {
        fun getRoomPassword(rid: String): Observable<HttpResponse<RoomPassword>>

        /**
         * Takes a page as well as the room id, while the presenter's version takes only rid, so
         * the page is the presenter's choice.
         */
        fun getRoomAdminerList(page: Int, rid: String): Observable<HttpResponse<RoomManageBean>>

        fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String, background: Int, background_url: String): Observable<HttpResponse<RoomBean>>

        /**
         * imgurl_file is the same value the presenter's imgCheck received.
         */
        fun ImgCheck(imgurl_file: String): Observable<HttpResponse<ImgCheckResult>>
    }
}
