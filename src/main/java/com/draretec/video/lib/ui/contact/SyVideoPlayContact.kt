/*
 * Declares the watcher screen's layers. The view adds nothing to BaseView. The presenter takes the
 * screen's bundle and hands the play URL to a block. The model returns RxJava Observables of
 * HttpResponse for each server call.
 */
package com.draretec.video.lib.ui.contact

import android.os.Bundle
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import io.reactivex.Observable

/**
 * Contract for watching a video room (/video/play): join the room from the screen's bundle, get the
 * stream's play URL, leave.
 */
interface SyVideoPlayContact {

    interface View : BaseView

    interface Presenter {
        fun joinChannel(bundle: Bundle?)
        fun getRoomInfo(): RoomBean?
        fun leaveChannel()
        fun getPlayUrl(rid: String, block: (url: String) -> Unit)
    }

    interface Model {
        fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>>
        fun getCurrentUserInfo(): Observable<HttpResponse<SyUserBean>>
        /**
         * password has no default here, unlike VideoPersonContact.Model.joinRoom, so every caller
         * supplies one.
         */
        fun joinChannel(rid: String, uid: Int, password: String): Observable<HttpResponse<JoinRoomResut>>
        fun leaveChannel(rid: String, uid: Int): Observable<HttpResponse<ActionResult>>
        fun getPlayUrl(rid: String): Observable<HttpResponse<PlayUrlBean>>
    }
}
