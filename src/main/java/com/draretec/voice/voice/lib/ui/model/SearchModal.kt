/*
 * Runs a keyword search and returns the matching users as an Observable built by
 * BaseHttpLoader.observeSync.
 */
package com.draretec.voice.voice.lib.ui.model

import com.le.a.config.AppConfig
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.AppApi
import com.draretec.voice.voice.lib.ui.contact.SearchContact

import io.reactivex.Observable

class SearchModal : SearchContact.Modal {

    /**
     * The access token, channel code and version name are read on each call, so a token saved to
     * SPManager later is used by the next search.
     */
    override fun requestSearchResultData(keyword: String): Observable<HttpResponse<List<SyUserBean>>> {
        return BaseHttpLoader.observeSync(
            AppApi.requestSearchList(
                keyword,
                SPManager.getAccessToken(),
                AppConfig.getChannelCode(),
                AppConfig.getVersionName()
            )
        )
    }
}
