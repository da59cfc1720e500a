/*
 * Declares the contract for the user search. The presenter asks the modal for users matching a
 * keyword, and it saves, loads and clears the keyword history that the view shows.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * Search users by keyword: SearchActivity (View), SearchPresenter, SearchModal.
 */
class SearchContact {

    interface View : BaseView {
        fun showSearchResultData(data: List<SyUserBean>)

        /**
         * history may be null, for example when nothing has been saved.
         */
        fun showHistory(history: List<String>?)

        /**
         * withContent tells whether results are already on screen while loading.
         */
        fun showLoading(withContent: Boolean)

        fun finishLoading()
    }

    interface Modal {
        fun requestSearchResultData(keyword: String): Observable<HttpResponse<List<SyUserBean>>>
    }

    interface Presenter {
        fun requestSearchList(keyword: String)

        fun clearHistory()

        fun saveHistory(keyword: String)

        fun loadHistory()
    }
}
