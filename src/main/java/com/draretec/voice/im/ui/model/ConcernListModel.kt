/*
 * Fetches a paged follow-related user list, choosing the fans list for pageType 0 and the follow
 * list for any other value, both wrapped by BaseHttpLoader.observeSync.
 */
package com.draretec.voice.im.ui.model

import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.im.ui.contact.ConcernListContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable

class ConcernListModel : ConcernListContact.Model {

    override fun getConcernList(pageType: Int): Observable<HttpResponse<SyUserBeanList>> {
        return if (pageType == 0) {
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getFansList())
        } else {
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getFollowList())
        }
    }
}
