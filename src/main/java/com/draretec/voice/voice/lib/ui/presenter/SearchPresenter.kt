/*
 * Runs a search screen. Each keyword is moved to the front of a history deque and saved to
 * preferences as one comma-joined string. The model's search call is then bound to the view's
 * lifecycle, and its result list is cached and shown. loadHistory rebuilds the deque from the
 * stored string, so it must run before saveHistory, or a save from an empty deque overwrites the
 * stored history.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.SPUtils
import com.draretec.voice.voice.lib.ui.contact.SearchContact
import com.draretec.voice.voice.lib.ui.model.SearchModal
import io.reactivex.functions.Consumer
import java.util.ArrayDeque

class SearchPresenter : BasePresenter<SearchContact.View>(), SearchContact.Presenter {

    /**
     * The capacity of 6 is only an initial size, so the deque can grow past it; the limit of 6
     * applies only when encoding.
     */
    private val searchHistoryData = ArrayDeque<String>(6)
    private val searchResultData = mutableListOf<SyUserBean>()
    private val mModal = SearchModal()

    override fun requestSearchList(keyword: String) {
        view?.showLoading(true)
        saveHistory(keyword)

        mModal.requestSearchResultData(keyword)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    LogUtils2.pLog("$it")
                    // A nonzero code leaves the previous results on screen; only the loading state
                    // is finished.
                    if (it.code == 0) {
                        if (it.data.isNullOrEmpty()) {
                            handleSearchResult(listOf())
                        } else {
                            handleSearchResult(it.data ?: listOf())
                        }
                    }
                    view?.finishLoading()
                }, Consumer {
                    LogUtils2.pLog("$it")
                    // A failed request clears the shown results.
                    handleSearchResult(listOf())
                    view?.finishLoading()
                })
    }

    private fun handleSearchResult(it: List<SyUserBean>) {
        LogUtils2.pLog("showSearchResultData  $it")

        searchResultData.clear()
        searchResultData.addAll(it)

        view?.showSearchResultData(it)

    }

    override fun clearHistory() {
        searchHistoryData.clear()
        // An empty keyword adds nothing, so this stores an empty string, and the reload that
        // follows yields an empty history.
        saveHistory("")
        loadHistory()
    }

    override fun saveHistory(keyword: String) {
        keyword.apply {
            // Move the keyword to the front so the newest search comes first
            if (length > 0) {
                // Removing before adding keeps keywords unique; for example, history [a, b]
                // becomes [b, a] after searching b.
                if (searchHistoryData.contains(keyword)) {
                    searchHistoryData.remove(keyword)
                }
                searchHistoryData.addFirst(keyword)
            }
        }
        SPUtils.saveObject("search_history", encodeHistoryData(searchHistoryData.toList()))

    }

    override fun loadHistory() {
        searchHistoryData.clear()
        searchHistoryData.addAll(decodeHistoryData(SPUtils.get("search_history", "") as String))
        view?.showHistory(searchHistoryData.toList())
    }

    private fun decodeHistoryData(s1: String) = when {
        // A keyword that contains a comma comes back as several entries.
        s1.isNotEmpty() -> s1.split(",")
        else -> listOf()
    }

    // Only the newest 6 keywords are stored, comma separated
    private fun encodeHistoryData(list: List<String>) = when {
        list.isNotEmpty() -> list.take(6).joinToString(",")
        else -> ""
    }

}
