/*
 * Builds the network requests behind the video play screen's contact Model: room info, the current
 * user, joining and leaving a channel, and the room's play URL. Each method takes an Observable
 * from a service object and returns it only after passing it through BaseHttpLoader.observeSync.
 * Join and leave both choose an endpoint from SPManager's stored access token. A non-empty token
 * uses the account endpoints with the uid. An empty token uses the visitor endpoints, which get
 * the third-party device info in place of the uid.
 */
package com.draretec.video.lib.ui.model

import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.video.lib.ui.contact.SyVideoPlayContact
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.utils.ActionGuard
import io.reactivex.Observable

class SyVideoPlayModel : SyVideoPlayContact.Model {

    override fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>>{
        val observable = RoomServiceImpl.getRoomInfo(rid)
        return BaseHttpLoader.observeSync(observable)
    }

    override fun getCurrentUserInfo(): Observable<HttpResponse<SyUserBean>>{
        val observable = ApiEndpoints.UserApi.getUserInfo()
        return BaseHttpLoader.observeSync(observable)
    }

    /**
     * The uid is used only when a token exists, so for a visitor any uid the caller passes is
     * ignored.
     */
    override fun joinChannel(rid: String, uid: Int, password: String): Observable<HttpResponse<JoinRoomResut>> {
        val observable = if (SPManager.getAccessToken().isNotEmpty()) {
            RoomServiceImpl.joinRoom(rid, uid, password)
        } else {
            val deviceId = SPManager.getThirdDeviceInfo()
            RoomServiceImpl.joinRoomVisitor(rid, deviceId, password)
        }
        return BaseHttpLoader.observeSync(observable)
    }

    override fun leaveChannel(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        // The token is read again here rather than remembered from joinChannel. If it is set or
        // cleared between join and leave, the leave goes to the other endpoint from the one used
        // to join.
        val observable = if (SPManager.getAccessToken().isNotEmpty()) {
            // The in-channel leave calls leaveRoom with the room and uid; the visitor branch below
            // sends the device id instead of the uid.
            RoomServiceImpl.leaveRoom(rid, uid)
        } else {
            val deviceId = SPManager.getThirdDeviceInfo()
            RoomServiceImpl.leaveRoomVisitor(rid, deviceId)
        }
        return BaseHttpLoader.observeSync(observable)
    }

    /**
     * The play URL comes from VideoApiServiceImpl.getPublishUrl, the same request VideoPlayerModel
     * makes.
     */
    override fun getPlayUrl(rid: String): Observable<HttpResponse<PlayUrlBean>> {
        val observable = VideoApiServiceImpl.getPublishUrl(rid)
        return BaseHttpLoader.observeSync(observable)
    }
}
