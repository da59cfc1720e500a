/*
 * Forwards the video room's HTTP calls to the apiService that BaseApi builds from AppConfig.api
 * and the VideoApiService interface, as one shared singleton. Most methods pass their arguments
 * straight through and return the service's Observable, leaving subscription and threading to the
 * caller. The love-team purchase and rename calls instead wrap each string argument as a
 * multipart/form-data RequestBody and send a map keyed by the server's field names. No state is
 * kept here beyond what BaseApi holds.
 */
package com.draretec.video.lib.api.impl

import com.le.a.config.AppConfig
import com.draretec.video.lib.api.service.VideoApiService
import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamFansListBean
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

object VideoApiServiceImpl : BaseApi<VideoApiService>(AppConfig.api, VideoApiService::class.java) {
    fun getPlayUrl(rid: String): Observable<HttpResponse<PlayUrlBean>> = apiService.getPlayUrl(rid)
    fun getPublishUrl(rid: String): Observable<HttpResponse<PlayUrlBean>> = apiService.getPublishUrl(rid)
    fun startVideoLive(rid: String): Observable<HttpResponse<ActionResult>> = apiService.startVideoLive(rid)
    fun stopVideoLive(rid: String): Observable<HttpResponse<ActionResult>> = apiService.stopVideoLive(rid)

    //请求房间信息
    fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>> = apiService.getRoomInfo(rid)
    /**
     * Integer ids are sent as their decimal strings, so userID 42 becomes "42".
     */
    fun getLoveTeamBaseInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamBaseInfo>> = apiService.getLoveTeamBaseInfo(userID.toString(), anchorID.toString())

    /**
     * Passes anchorID before userID, the reverse of this method's parameter order, so the
     * service's argument order decides which id fills which field.
     */
    fun getLoveTeamGradeInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamGradeInfo>> = apiService.getLoveTeamGradeInfo(anchorID.toString(), userID.toString())
    /**
     * Each argument goes in unchanged as one form part named fansloveid, anchorid, uid or
     * pricetype; an empty string is still sent as an empty part.
     */
    fun buyLoveTeam(teamID: String, anchorID: String, userID: String, priceType: String): Observable<HttpResponse<Boolean>> {
        val map = HashMap<String, RequestBody>()
        val fansloveid = RequestBody.create(MediaType.parse("multipart/form-data"), teamID)
        map["fansloveid"] = fansloveid
        val anchorid = RequestBody.create(MediaType.parse("multipart/form-data"), anchorID)
        map["anchorid"] = anchorid
        val uid = RequestBody.create(MediaType.parse("multipart/form-data"), userID)
        map["uid"] = uid
        val pricetype = RequestBody.create(MediaType.parse("multipart/form-data"), priceType)
        map["pricetype"] = pricetype
        return apiService.buyLoveTeam(map)
    }

    fun getLoveTeamFansList(anchorID: String): Observable<HttpResponse<LoveTeamFansListBean>> = apiService.getLoveTeamFansList(anchorID)


    fun editLoveTeamName(name: String, id: String, anchorid: String): Observable<HttpResponse<Any>> {
        val map = kotlin.collections.HashMap<String, RequestBody>()
        val nameRq = RequestBody.create(MediaType.parse("multipart/form-data"), name)
        map["name"] = nameRq
        val idRq = RequestBody.create(MediaType.parse("multipart/form-data"), id)
        map["id"] = idRq
        val anchorRq = RequestBody.create(MediaType.parse("multipart/form-data"), anchorid)
        map["anchorid"] = anchorRq
        return apiService.editLoveTeamName(map)
    }
}
