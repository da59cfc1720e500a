/*
 * Defines the personal page contracts: the Model returns user info and follow totals as
 * Observables of HttpResponse, and the View shows each result.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.ConcernTotalBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class MineContact {

    interface Model {

        /**
         * User info is looked up by access token, while the follow total below is looked up by
         * numeric user id.
         */
        fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>>


        /**
         * 用户关注总数
         */
        fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalBean>>

    }


    interface View : BaseView {
        fun showUserInfo(userBean: SyUserBean)

        fun showUserConcernTotal(concernTotalBean: ConcernTotalBean)

    }


    interface Presenter {

        fun checkUserInfo()

        fun getConcernTotal(uid: Int)

    }

}
