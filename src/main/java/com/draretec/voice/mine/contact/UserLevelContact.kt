/*
 * Defines the user level page's MVP contract. The Model fetches privileges and levels without a
 * token argument, the Presenter exposes init and the two loads, and the View shows the user, the
 * privileges and the level position.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The user level page: the user, the privileges and the user's place in the levels.
 */
class UserLevelContact {

    interface Model {
        fun getPrivileges(): Observable<HttpResponse<PrivilegesResult>>

        fun getLevels(): Observable<HttpResponse<LevelsResult>>
    }

    interface View : BaseView {
        fun showUserInfo(userBean: SyUserBean?)

        fun showPrivileges(result: PrivilegesResult?)

        /**
         * Carries the same values as LevelContact's updateLevels, under another name.
         */
        fun showLevel(curlevel: String, nextLevel: String, currentConsumed: Int, currentLevelMax: Int, currentLevelMin: Int)
    }

    interface Presenter {
        fun init()

        fun getPrivileges()

        fun getLevels()
    }
}
