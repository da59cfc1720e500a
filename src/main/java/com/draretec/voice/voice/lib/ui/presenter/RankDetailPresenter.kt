/*
 * Loads gift ranks for the rank detail screen. A room rank arrives in one request through
 * getRankDetail. A person's fans are paged through getFansRankDetail and then loadMoreRankDetail,
 * which share the page counter. After each page the view learns whether more may follow.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.ui.contact.RankDetailContact
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * Loads a rank by its type: 0..2 a room's fans (who gave), 3..5 a room's anchors (who received),
 * 6..8 a person's fans, paged; type % 3 is the range: today, this week, all time.
 */
class RankDetailPresenter : BasePresenter<RankDetailContact.View>() {

    /**
     * The 1-based page of a person's fans. It is reset by getFansRankDetail and advanced by
     * loadMoreRankDetail.
     */
    private var page = 1

    /**
     * The range comes from type % 3. For example, type 4 gives 4 % 3 = 1, so "week", and type 8
     * gives 2, so "total".
     */
    private fun range(type: Int) = when (type % 3) {
        0 -> "today"
        1 -> "week"
        else -> "total"
    }

    fun getRankDetail(id: String, type: Int) {
        // Types below 3 ask for the room's givers. Every other type asks for the room's anchors
        // here, including 6..8; a person's fans go through getFansRankDetail.
        val request: Observable<HttpResponse<TopUserBeanList>> =
            if (type < 3) GiftServiceImpl.getTopUser(id, range(type)) else GiftServiceImpl.getRoomTopStreamer(id, range(type))
        BaseHttpLoader.observeSync(request, false)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer { view?.onResult(it.data) }, Consumer {
                // Clears the view with null before it reports the error.
                view?.onResult(null)
                view?.onError()
            })
    }

    fun getFansRankDetail(id: String, type: Int) {
        // A first load always restarts at page 1.
        page = 1
        loadFans(id, type, true)
    }

    fun loadMoreRankDetail(id: String, type: Int) {
        // Advances the page before the request, so loadFans reads the new number.
        page++
        loadFans(id, type, false)
    }

    private fun loadFans(id: String, type: Int, first: Boolean) {
        BaseHttpLoader.observeSync(GiftServiceImpl.getPersonTopStreamer(id, range(type), page), false)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                val list = it.data
                view?.onPersonFansResult(list, first)
                // More pages may exist only when a full page came back. For example, 20 rows give
                // true, while 13 rows or null data give false.
                view?.loadMoreComplete(list != null && list.list.size >= PAGE_SIZE)
            }, Consumer {
                // Only a failed first load clears the list; a failed load-more keeps the rows
                // already shown.
                if (first) view?.onPersonFansResult(null, true)
                view?.loadMoreComplete(false)
                view?.onError()
            })
    }

    companion object {
        /** The server's page size of a person's fans. */
        const val PAGE_SIZE = 20
    }
}
