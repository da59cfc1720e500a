/*
 * Contract for the fan-club screen. The Presenter loads team info, members and purchases, and the
 * View receives the results. The Model's base-info and grade-info requests take the same Int user
 * and anchor IDs as getLoveTeamInfo, and buyLoveTeamSuccess expects both of their results
 * together.
 */
package com.draretec.video.lib.ui.contact

import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamFansListBean
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

interface VideoRoomLoveTeamContact {
    interface Presenter {
        /**
         * IDs are Int here, but String in getMemberData and buyLoveTeam, so callers convert
         * between the two.
         */
        fun getLoveTeamInfo(userID: Int, anchorID: Int)

        fun getMemberData(anchorID: String)

        /**
         * isFirst exists only at the Presenter level. The Model's purchase call takes no such flag
         * and answers with a Boolean response.
         */
        fun buyLoveTeam(teamID: String, anchorID: String, userID: String, priceType: String, isFirst: Boolean)
    }

    interface View : BaseView {
        fun getChannelID(): String

        fun showCharge()

        fun buyLoveTeamSuccess(baseInfo: LoveTeamBaseInfo, gradeInfo: LoveTeamGradeInfo)

        fun initLoveTeamMember(listBean: LoveTeamFansListBean)
    }

    interface Model {
        fun getLoveTeamBaseInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamBaseInfo>>

        fun getMemberData(anchorID: String): Observable<HttpResponse<LoveTeamFansListBean>>

        fun buyLoveTeam(teamID: String, anchorID: String, userID: String, priceType: String): Observable<HttpResponse<Boolean>>


        fun getLoveTeamGradeInfo(userID: Int, anchorID: Int): Observable<HttpResponse<LoveTeamGradeInfo>>

    }
}
