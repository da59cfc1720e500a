/*
 * Declares Retrofit endpoints, each returning an RxJava Observable of the server's HttpResponse
 * envelope, so callers choose threads and handle errors. Room calls pass the room as the query
 * parameter roomid. Love team calls name the fan by uid and the anchor by anchorid. The two
 * multipart POSTs send fields the caller has already built into RequestBody parts.
 */
package com.draretec.video.lib.api.service

import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamFansListBean
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The video room endpoints (VideoApiServiceImpl): the stream URLs, going live and stopping, the
 * room, and the anchor's love team (fan club).
 */
interface VideoApiService {

    @GET("/room/video/playurl")
    fun getPlayUrl(@Query("roomid") rid: String): Observable<HttpResponse<PlayUrlBean>>

    @GET("/room/video/publishurl")
    fun getPublishUrl(@Query("roomid") rid: String): Observable<HttpResponse<PlayUrlBean>>

    /**
     * Returns only an ActionResult; the address to push to comes from getPublishUrl.
     */
    @GET("/room/video/start")
    fun startVideoLive(@Query("roomid") rid: String): Observable<HttpResponse<ActionResult>>

    @GET("/room/video/stop")
    fun stopVideoLive(@Query("roomid") rid: String): Observable<HttpResponse<ActionResult>>

    @GET("/room/room/info")
    fun getRoomInfo(@Query("roomid") rid: String): Observable<HttpResponse<RoomBean>>

    /**
     * The parameter order differs: uid comes first here, but anchorid comes first in
     * getLoveTeamGradeInfo. Both are Strings, so a swapped call still compiles.
     */
    @GET("/room/fanslove/info")
    fun getLoveTeamBaseInfo(@Query("uid") uid: String, @Query("anchorid") anchorid: String): Observable<HttpResponse<LoveTeamBaseInfo>>

    @GET("/room/fanslove/grade")
    fun getLoveTeamGradeInfo(@Query("anchorid") anchorid: String, @Query("uid") uid: String): Observable<HttpResponse<LoveTeamGradeInfo>>

    @Multipart
    @POST("/room/fanslove/buy")
    fun buyLoveTeam(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<HttpResponse<Boolean>>

    @GET("/room/fanslove/fans")
    fun getLoveTeamFansList(@Query("anchorid") anchorid: String): Observable<HttpResponse<LoveTeamFansListBean>>

    /**
     * The reply body is typed Any, so only the envelope's code tells the caller the outcome.
     */
    @Multipart
    @POST("/room/fanslove/rename")
    fun editLoveTeamName(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<HttpResponse<Any>>
}
