/*
 * Builds the network calls behind the video host screen's contract; each method forwards its
 * arguments to VideoApiServiceImpl or RoomServiceImpl and returns the resulting Observable. Every
 * method except sendRoomHeart wraps its request in BaseHttpLoader.observeSync before returning it.
 * Two methods combine two requests with zipWith, so the caller gets a single emission only after
 * both have answered. The class holds no state, so calls may come in any order.
 */
package com.draretec.streamer.video.lib.ui.model

import com.draretec.streamer.video.lib.ui.contact.VideoPersonContact
import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoleListResult
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class VideoPersonModel : VideoPersonContact.Model {
    override fun getPublishUrl(rid: String): Observable<HttpResponse<PlayUrlBean>> {
        return BaseHttpLoader
            .observeSync(VideoApiServiceImpl.getPlayUrl(rid))
    }

    override fun startVideoLive(rid: String): Observable<HttpResponse<PlayUrlBean>> {
        // zipWith pairs the first play url response with the first start response, and any error
        // from either request errors the combined stream.
        val observable = VideoApiServiceImpl.getPlayUrl(rid)
            .zipWith(VideoApiServiceImpl.startVideoLive(rid),
                BiFunction<HttpResponse<PlayUrlBean>, HttpResponse<ActionResult>, HttpResponse<PlayUrlBean>>() { t1, t2 ->
                    // A failed start replaces the play url result with the start call's error
                    if(!t2.isSuccess()) {
                        t1.data = null
                        t1.code = t2.code
                        t1.message = t2.message
                    }
                    // If the start succeeded, the play url response passes through unchanged, even
                    // when that response itself failed.
                    return@BiFunction t1
                })
        return BaseHttpLoader
            .observeSync(observable)
    }

    override fun stopVideoLive(rid: String): Observable<HttpResponse<ActionResult>> {
        return BaseHttpLoader.observeSync(VideoApiServiceImpl.stopVideoLive(rid))
    }

    override fun joinRoom(
        rid: String,
        uid: Int,
        password: String
    ): Observable<Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>>> {
        val joinRoomObservale = RoomServiceImpl.joinRoom(rid, uid, password)
        val roleListObservable = RoomServiceImpl.getRoleList(rid)
        // Neither response's success is checked here, so the caller must inspect both halves of
        // the Pair.
        val pairObservable = joinRoomObservale.zipWith(
            roleListObservable,
            BiFunction { t1: HttpResponse<JoinRoomResut>, t2: HttpResponse<RoleListResult> ->
                Pair(
                    t1,
                    t2
                )
            })
        return BaseHttpLoader.observeSync(pairObservable)
    }

    override fun getRoleList(rid: String): Observable<HttpResponse<RoleListResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoleList(rid))
    }

    override fun updateRoomInfo(
        rid: String,
        title: String,
        roomBean: RoomBean
    ): Observable<HttpResponse<RoomBean>> {
        val icon = roomBean.icon
        val picW16h9 = roomBean.picW16h9
        val greeting = roomBean.greeting
        val desc = roomBean.desc
        // The lock value is sent in its string form as the room type, and a null password becomes
        // an empty string through orEmpty.
        val type = roomBean.lock.toString()
        val pwd = roomBean.password.orEmpty()
        val bg = roomBean.background
        val bg_url = roomBean.background_url
        return BaseHttpLoader.observeSync(
            RoomServiceImpl.roomUpdate(
                rid,
                title,
                icon,
                picW16h9,
                greeting,
                desc,
                type,
                pwd,
                bg,
                bg_url
            )
        )
    }

    override fun sendRoomHeart(roomId: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        // This is the only method that returns the service Observable without wrapping it in
        // BaseHttpLoader.observeSync.
        return RoomServiceImpl.sendRoomHeart(roomId, uid)
    }
}
