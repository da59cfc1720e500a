/*
 * Declares the view side of one rank page. Room ranks come back whole through onResult, while a
 * person's fan ranks come page by page through onPersonFansResult, followed by loadMoreComplete.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.gift.lib.bean.TopUserBeanList

/**
 * One rank page: RankDetailFragment (View) and RankDetailPresenter.
 */
class RankDetailContact {

    interface View : BaseView {
        /** A room rank (types 0..5), null when it failed. */
        fun onResult(topUserList: TopUserBeanList?)

        /** A page of a person's fans (types 6..8); isTopThree marks the first page. */
        fun onPersonFansResult(topUserList: TopUserBeanList?, isTopThree: Boolean)

        /**
         * hasMore is false once the last page has arrived.
         */
        fun loadMoreComplete(hasMore: Boolean)

        fun onError()
    }
}
