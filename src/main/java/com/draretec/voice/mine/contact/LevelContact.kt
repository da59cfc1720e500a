/*
 * Defines the MVP contract of the level screen. The Model fetches the privileges and the levels,
 * the Presenter starts loading with loadData, and the View receives the user, the privileges and
 * the user's position among the levels.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The level screen (LevelActivity): the user, the privileges and the user's place in the levels.
 */
class LevelContact {

    interface Model {
        fun getPrivileges(accesstoken: String?): Observable<HttpResponse<PrivilegesResult>>

        /**
         * Both model calls take the token as an argument, which may be null, unlike the calls in
         * UserLevelContact.
         */
        fun getLevels(accesstoken: String?): Observable<HttpResponse<LevelsResult>>
    }

    interface View : BaseView {
        fun bindViews(bean: SyUserBean?)

        fun updatePrivileges(result: PrivilegesResult?)

        fun updateLevels(curlevel: String, nextLevel: String, currentConsumed: Int, currentLevelMax: Int, currentLevelMin: Int)
    }

    interface Presenter {
        fun loadData()
    }
}
