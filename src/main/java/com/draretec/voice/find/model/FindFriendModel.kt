/*
 * Wraps the match request of FindFriendImpl in BaseHttpLoader.observeSync for FindFriendPresenter.
 */
package com.draretec.voice.find.model

import com.draretec.voice.find.api.impl.FindFriendImpl
import com.draretec.voice.find.bean.FindFriendListBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/** FindFriendPresenter's server call; answers arrive on the main thread, non-zero codes as ApiException. */
class FindFriendModel {

    fun getFindFriendMatch(): Observable<HttpResponse<FindFriendListBean>> =
            BaseHttpLoader.observeSync(FindFriendImpl.getFindFriendMatch())
}
