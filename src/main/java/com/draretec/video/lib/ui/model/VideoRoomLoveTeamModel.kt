/*
 * Serves the love team contact Model with four requests, each a VideoApiServiceImpl call returned
 * through BaseHttpLoader.observeSync. Base info and grade info are looked up by a user and anchor
 * id pair. A purchase call and the anchor's fan list complete the set.
 */
package com.draretec.video.lib.ui.model

import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamFansListBean
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.video.lib.ui.contact.VideoRoomLoveTeamContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class VideoRoomLoveTeamModel: VideoRoomLoveTeamContact.Model {

    override fun getLoveTeamBaseInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamBaseInfo>> {
        val observable = VideoApiServiceImpl.getLoveTeamBaseInfo(userID, anchorID)
        return BaseHttpLoader.observeSync(observable)
    }

    override fun getLoveTeamGradeInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamGradeInfo>> {
        val observable = VideoApiServiceImpl.getLoveTeamGradeInfo(userID, anchorID)
        return BaseHttpLoader.observeSync(observable)
    }

    /**
     * Unlike the info calls, every id here is a String, and priceType is forwarded unchanged. The
     * response carries only a Boolean, so callers get no updated team data from it.
     */
    override fun buyLoveTeam(teamID: String, anchorID: String, userID: String, priceType: String): Observable<HttpResponse<Boolean>> {
        val observable = VideoApiServiceImpl.buyLoveTeam(teamID, anchorID, userID, priceType)
        return BaseHttpLoader.observeSync(observable)
    }

    /**
     * The model's getMemberData maps to the service's getLoveTeamFansList. It sends only the
     * anchor id, so the list does not depend on the viewing user.
     */
    override fun getMemberData(anchorID: String): Observable<HttpResponse<LoveTeamFansListBean>> {
        val observable = VideoApiServiceImpl.getLoveTeamFansList(anchorID)
        return BaseHttpLoader.observeSync(observable)
    }
}
