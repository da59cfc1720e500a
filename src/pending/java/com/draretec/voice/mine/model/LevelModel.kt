package com.draretec.voice.mine.model

import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.contact.LevelContact
import com.draretec.voice.network.client.ApiClient
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.http.api.ApiRequests
import io.reactivex.Observable

/**
 * Each call returns the request built for the given token as an Observable; the token is passed
 * through even when null.
 */
class LevelModel : LevelContact.Model {

    override fun getPrivileges(accesstoken: String?): Observable<HttpResponse<PrivilegesResult>> {
        return ApiClient.request(ApiRequests.privileges(accesstoken))
    }

    override fun getLevels(accesstoken: String?): Observable<HttpResponse<LevelsResult>> {
        return ApiClient.request(ApiRequests.levels(accesstoken))
    }

}
