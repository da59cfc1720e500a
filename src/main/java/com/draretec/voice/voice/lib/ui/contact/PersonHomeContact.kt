/*
 * Declares the contract for a user's profile page. The view holds the shown user (getShowUser) and
 * receives the profile, the follow state and totals, the room the user is in and the fan ranking.
 * The model offers the matching network calls by uid as Observables. It also offers synchronous
 * friend and blacklist calls keyed by a chat uid string.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import io.reactivex.Observable

/**
 * A user's profile page: PersonHomeFragment (View), PersonHomePresenter, PersonHomeModel.
 */
class PersonHomeContact {

    interface View : BaseView {
        fun showOtherUserInfo(userBean: SyUserBean)

        fun loading()

        fun showContent()

        fun errorNoNet()

        /**
         * Null while no user has been shown yet.
         */
        fun getShowUser(): SyUserBean?

        /** After a follow made on this page. */
        fun showAddConfirmConcern(isConcern: Boolean)

        /** Whether the viewer follows the user. */
        fun showConfirmConcern(isConcern: Boolean)

        /** The room the user is in. */
        fun showUserJoind(roomBean: RoomBean)

        fun showConcernTotal(concernTotalResult: ConcernTotalResult)

        /** The user's fans ranked by the gifts they gave. */
        fun showBoardData(topUserbeanLists: TopUserBeanList?)
    }

    interface Model {
        fun getUserJoind(uid: Int): Observable<HttpResponse<RoomBean>>

        fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalResult>>

        /**
         * Follow and unfollow (deleteConcern) answer with HttpResponse<Any>, so only the
         * response's status is of use.
         */
        fun addConcern(uid: Int): Observable<HttpResponse<Any>>

        fun getOtherUserInfo(uid: Int): Observable<HttpResponse<SyUserBean>>

        fun deleteConcern(uid: Int): Observable<HttpResponse<Any>>

        /**
         * Typed Nothing, so its data can only be null; the answer lies in the response status
         * alone.
         */
        fun getConfirmConcern(uid: Int): Observable<HttpResponse<Nothing>>

        /**
         * These three are synchronous and keyed by the chat-side uid string, not the numeric uid.
         */
        fun cancelDeleteFriend(chat_uid: String)

        fun deleteFriend(chat_uid: String)

        fun isBlackFriend(chat_uid: String): Boolean

        /**
         * Its result feeds showBoardData.
         */
        fun getPersonFansRank(uid: Int): Observable<HttpResponse<TopUserBeanList>>
    }
}
