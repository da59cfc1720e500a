/*
 * Builds RxJava chains on VideoRoomLoveTeamModel's Observables and binds each to the view's
 * lifecycle with bindAutoDispose. Results are reported through view callbacks, and every failure
 * is logged. A purchase chains into fresh reads of the base and grade info, so the view receives
 * the team as it stands after buying.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.video.lib.ui.contact.VideoRoomLoveTeamContact
import com.draretec.video.lib.ui.model.VideoRoomLoveTeamModel
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import io.reactivex.functions.BiFunction

/**
 * Presenter of the love team panel: a member's team and grade, the fans list, and buying into the
 * team (or renewing); a purchase the coins do not cover (4004) offers the top-up.
 */
class VideoRoomLoveTeamPresenter : BasePresenter<VideoRoomLoveTeamContact.View>(), VideoRoomLoveTeamContact.Presenter {

    private val mModel = VideoRoomLoveTeamModel()

    /** A member's team and grade go to the view as its member panel; others get nothing. */
    override fun getLoveTeamInfo(userID: Int, anchorID: Int) {
        // The grade request starts only after the base info shows membership. For a non-member the
        // filter ends the chain empty, so neither callback runs. If either reply has no data, the
        // !! throws into the error handler, which only logs.
        mModel.getLoveTeamBaseInfo(userID, anchorID)
            .filter { it.data?.status == "1" }
            .flatMap { base -> mModel.getLoveTeamGradeInfo(userID, anchorID).map { Pair(base.data!!, it.data!!) } }
            .`as`(view!!.bindAutoDispose())
            .subscribe({ view?.buyLoveTeamSuccess(it.first, it.second) }, { LogUtils2.log(it) })
    }

    override fun getMemberData(anchorID: String) {
        // Replies without data are dropped and failures are only logged, so the view simply keeps
        // what it had.
        mModel.getMemberData(anchorID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({ it.data?.let { view?.initLoveTeamMember(it) } }, { LogUtils2.log(it) })
    }

    override fun buyLoveTeam(teamID: String, anchorID: String, userID: String, priceType: String, isFirst: Boolean) {
        // The two reads start only after the purchase succeeds. They then run together through
        // zipWith, and both must emit before the success branch runs.
        mModel.buyLoveTeam(teamID, anchorID, userID, priceType)
            .flatMap {
                // userID and anchorID become Int here, so a non-numeric id throws inside flatMap.
                // That NumberFormatException reaches the error branch, where it is only logged.
                mModel.getLoveTeamBaseInfo(userID.toInt(), anchorID.toInt())
                    .zipWith(mModel.getLoveTeamGradeInfo(userID.toInt(), anchorID.toInt()),
                        BiFunction { base, grade -> Pair(base.data!!, grade.data!!) })
            }
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // isFirst changes only the toast; joining and renewing send the same request.
                ToastUtils2.show(if (isFirst) "加入真爱团成功" else "续费成功")
                view?.buyLoveTeamSuccess(it.first, it.second)
            }, {
                if (it is ApiException && it.code == 4004) {
                    view?.showCharge()
                } else if (it is ApiException) {
                    ToastUtils2.show("${it.code}:操作失败")
                }
                LogUtils2.log(it)
            })
    }
}
