package com.draretec.voice.identify.lib.ui.model

import com.draretec.voice.identify.lib.bean.UserCertBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable

/**
 * IDScanPresenter's server call; answers arrive on the main thread, non-zero codes as ApiException.
 */
class SyIDScanModel {

    /** The recognised name and ID number with the face check's score; is_auth 1 means verified. */
    fun submitCert(username: String, userid: String, score: String): Observable<HttpResponse<UserCertBean>> =
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.submitCert(username, userid, score))
}
