/*
 * Supplies the model side of the setting-message contract: getSysMessage builds the
 * system-messages endpoint call and returns it wrapped by BaseHttpLoader.observeSync as an
 * Observable.
 */
package com.draretec.voice.im.ui.model

import com.draretec.voice.baselib.bean.SystemMessageList
import com.draretec.voice.im.ui.contact.SettingMessageContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable

class SettingMessageModel : SettingMessageContact.Model {
    override fun getSysMessage(): Observable<HttpResponse<SystemMessageList>> =BaseHttpLoader
            .observeSync(ApiEndpoints.UserApi.getSystemMessages())
}
