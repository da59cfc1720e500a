/*
 * Defines the contract between the find tab's view and its presenter.
 */
package com.draretec.voice.find.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.find.bean.FindFriendBean

/**
 * The find tab (FindFriendFragment) and FindFriendPresenter.
 */
class FindFriendContact {

    interface View : BaseView {
        /** Cards matched by the server (possibly none). */
        fun showMatch(list: List<FindFriendBean>)

        /** The match request failed. */
        fun showError()

        /** The follow state of the user changed on the server. */
        fun updateFollow(uid: Int, isConcern: Boolean)
    }

    /**
     * The view calls getMatch for the first cards and again for more; follow results come back
     * through updateFollow.
     */
    interface Presenter {
        fun getMatch()

        fun addConcern(uid: Int)

        fun deleteConcern(uid: Int)

        fun sayHi(uid: Int)
    }
}
