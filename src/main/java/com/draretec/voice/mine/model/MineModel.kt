/*
 * Implements MineContact.Model by building requests from ApiEndpoints.userApi and handing each to
 * BaseHttpLoader.observeSync, so callers get an Observable of HttpResponse to subscribe to.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.baselib.bean.ConcernTotalBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.contact.MineContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

public class MineModel : MineContact.Model {

    override fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.userApi.getUserInfo())
    }

    /**
     * The uid goes straight into the request with no range check, so any checking is left to the
     * caller or the server.
     */
    override fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.userApi.getConcernTotal(uid))
    }


}
