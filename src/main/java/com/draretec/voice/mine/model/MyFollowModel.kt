/*
 * Fetches the follow list for MyFollowPresenter by passing ApiEndpoints.UserApi.getFollowList
 * through BaseHttpLoader.observeSync; no state is kept.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.mine.contact.MyFollowContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable

/** The users the signed-in user follows (MyFollowPresenter). */
class MyFollowModel : MyFollowContact.Model {

    /**
     * Sends no page number or size.
     */
    override fun getConcernList(): Observable<HttpResponse<SyUserBeanList>> =
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getFollowList())
}
