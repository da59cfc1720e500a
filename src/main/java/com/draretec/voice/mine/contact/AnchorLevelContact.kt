/*
 * Groups the Model, View and Presenter contracts for the anchor level screen, where the Model
 * returns level data wrapped in an Observable HttpResponse.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.bean.AnchorLevelsBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class AnchorLevelContact {

    interface Model {

        fun getAnchorLevel(): Observable<HttpResponse<AnchorLevelsBean>>

    }

    interface View : BaseView {

        fun bindViews(userBean: SyUserBean?)

        /**
         * Receives the level names and the consumed value, together with the current level's
         * minimum and maximum bounds.
         */
        fun updateLevels(curlevel: String,nextLevel: String,currentConsumed: Int,currentLevelMax: Int,currentLevelMin: Int)

    }

    interface Presenter {

        fun init()

        fun getAnchorLevels()
    }

}
