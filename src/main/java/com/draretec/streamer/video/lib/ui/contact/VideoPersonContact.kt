/*
 * Declares the three layers of the anchor's own room screen. The model returns RxJava Observables
 * of the server's HttpResponse, the presenter turns each result into a callback block, and the
 * view is told which room it joined. Data flows from the model's Observables, through the
 * presenter, into those blocks and View.onRoomInfo. The heartbeat runs between startRoomHeart and
 * stopRoomHeart.
 */
package com.draretec.streamer.video.lib.ui.contact

import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoleListResult
import io.reactivex.Observable

/**
 * Contract for the anchor's own video room (VideoPersonActivity): join the room and learn its
 * director, fetch the publish URL, start and stop the live show, keep the room's heartbeat.
 */
interface VideoPersonContact {

    interface View : BaseView {
        /** The room joined; first is true on the screen's first join. */
        fun onRoomInfo(roomBean: RoomBean?, first: Boolean)
    }

    interface Presenter {
        /**
         * first is handed on to View.onRoomInfo. block gets the room's director, which may be
         * null.
         */
        fun joinRoom(rid: String?, first: Boolean, block: (director: SyUserBean?) -> Unit)
        fun getPublishUrl(rid: String, block: (url: String) -> Unit)
        /**
         * Unlike getPublishUrl, this takes an optional title. The model's startVideoLive answers
         * with a PlayUrlBean, so block gets a URL here too.
         */
        fun startVideoLive(rid: String, title: String?, block: (url: String) -> Unit)
        fun getRoleList(rid: String, block: (user: SyUserBean?) -> Unit)
        fun stopVideoLive(rid: String, block: () -> Unit)
        fun getRole(): Int
        fun sendReplay()
        fun startRoomHeart()
        fun stopRoomHeart()
    }

    interface Model {
        fun getPublishUrl(rid: String): Observable<HttpResponse<PlayUrlBean>>
        fun startVideoLive(rid: String): Observable<HttpResponse<PlayUrlBean>>
        fun stopVideoLive(rid: String): Observable<HttpResponse<ActionResult>>
        /**
         * password defaults to empty. The Observable emits the join reply and the role list
         * together, as one Pair, so neither arrives without the other.
         */
        fun joinRoom(rid: String, uid: Int, password: String = ""): Observable<Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>>>
        fun getRoleList(rid: String): Observable<HttpResponse<RoleListResult>>
        fun updateRoomInfo(rid: String, title: String, roomBean: RoomBean): Observable<HttpResponse<RoomBean>>
        /**
         * One beat of the heartbeat, which needs both the room and the user's uid.
         */
        fun sendRoomHeart(roomId: String, uid: Int): Observable<HttpResponse<ActionResult>>
    }
}
