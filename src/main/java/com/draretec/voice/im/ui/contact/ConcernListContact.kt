/*
 * Declares the follow and fans list. The model fetches one page type, and the presenter hands the
 * view sections, side-bar letters, or the empty or error state.
 */
package com.draretec.voice.im.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.im.bean.IMSection
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The contracts of the follow and fans list (ConcernListFragment, ConcernListPresenter).
 */
class ConcernListContact {

    interface Model {
        /** pageType CommonConstants.PAGE_TYPE_FANS: the fans; otherwise the followed users. */
        fun getConcernList(pageType: Int): Observable<HttpResponse<SyUserBeanList>>
    }

    interface Presenter {
        fun getConcernList(pageType: Int)
        /**
         * The row's position comes back through deleteConcernSuccess, so the view can drop that
         * row.
         */
        fun deleteConcern(position: Int, userId: Int)
        fun goLiveRoom(roomId: Int)
        fun goHomePage(context: Context, userId: Int)
    }

    interface View : BaseView {
        /** The initials, in list order, for the letter bar. */
        fun showSideView(data: List<String>)
        fun showConcernListData(data: List<IMSection>)
        fun showEmptyView()
        fun showNetErrorView()
        fun deleteConcernSuccess(position: Int)
    }
}
