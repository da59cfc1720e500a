/*
 * Wraps the room endpoints in Observables for the presenters and services. Most methods build a
 * request from the Retrofit interface Api through the RoomApi object; the red-packet calls use
 * RoomServiceImpl. Every request is passed to BaseHttpLoader.observeSync, and the leave,
 * heartbeat, token, user-info and red-packet calls pass false as well. Callers subscribe and
 * handle the results; nothing is cached here.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.voice.lib.bean.RedPackListBean
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.RoomTokenResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The room calls of the room screens and ChatRoomService: room info, joining and leaving, the
 * heartbeat and fresh room tokens. Results arrive on the main thread; a non-zero code becomes an
 * ApiException. The calls of the background service (leave, heartbeat, token) show no error toast.
 */
class ChatRoomModel {

    /**
     * Uses BaseHttpLoader's default for the second argument.
     */
    fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.getRoomInfo(rid))
    }

    /**
     * The password query is always sent, as an empty string when none is given.
     */
    fun joinRoom(rid: String, uid: Int, password: String = ""): Observable<HttpResponse<JoinRoomResut>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.joinRoom(rid, uid, password))
    }

    fun leaveRoom(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.leaveRoom(rid, uid), false)
    }

    fun heartBeat(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.sendRoomHeart(rid, uid), false)
    }

    fun getRoomToken(rid: String, uid: Int): Observable<HttpResponse<RoomTokenResult>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.getRoomToken(rid, uid), false)
    }

    fun fetchUserInfo(): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo(), false)
    }

    /** Checks a text message for the room (a muted user is refused) before it is sent. */
    fun sendMessage(rid: String, uid: Int, message: String): Observable<HttpResponse<ActionResult>> {
        return BaseHttpLoader.observeSync(RoomApi.apiService.sendMessage(rid, uid, message))
    }

    /** A group red packet of amount coins (the fee included) in nums shares (RoomServiceImpl). */
    fun sendGroupRedPacket(nums: Int, amount: Int, roomid: String): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.sendGroupRedPacket(nums, amount, roomid), false)
    }

    /** The room's red packets that still hold shares. */
    fun getGroupRedPacket(rid: String): Observable<HttpResponse<RedPackListBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getGroupRedPacket(rid), false)
    }

    /** Grabs a share of red packet redId (its record comes back). */
    fun receiveRedPack(rid: String, redId: String): Observable<HttpResponse<ReceivedRedPackBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRedPackRecord(rid, redId), false)
    }

    /**
     * The room endpoints these calls use (part of the app's RoomService).
     */
    interface Api {

        /**
         * These paths start with a slash, so Retrofit resolves them against the host root of the
         * base URL, dropping any path the base URL has.
         */
        @GET("/room/room/info")
        fun getRoomInfo(@Query("roomid") rid: String): Observable<HttpResponse<RoomBean>>

        /**
         * All three values are query parameters of a GET, and Retrofit URL-encodes them.
         */
        @GET("/room/room/join")
        fun joinRoom(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("password") password: String): Observable<HttpResponse<JoinRoomResut>>

        @GET("/room/room/leave")
        fun leaveRoom(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

        @GET("/room/room/heart")
        fun sendRoomHeart(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

        @GET("/room/room/token")
        fun getRoomToken(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<RoomTokenResult>>

        /**
         * The text is sent as the message query parameter, URL-encoded by Retrofit.
         */
        @GET("/room/room/message")
        fun sendMessage(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("message") message: String): Observable<HttpResponse<ActionResult>>
    }

    /**
     * A single shared instance. BaseApi builds the service for Api, which is reached as
     * RoomApi.apiService.
     */
    private object RoomApi : BaseApi<Api>(serviceClass = Api::class.java)
}
