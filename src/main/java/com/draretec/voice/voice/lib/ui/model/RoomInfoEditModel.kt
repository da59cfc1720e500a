/*
 * Backs the room-info edit screen's contract by turning each request into an Observable that a
 * caller subscribes to. Both methods build a call through a service object and hand it to
 * BaseHttpLoader.observeSync in its one-argument form, and the class keeps no state between calls.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.FilterValidateBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.ui.contact.RoomInfoEditContact

import io.reactivex.Observable

class RoomInfoEditModel : RoomInfoEditContact.Model {
    override fun roomUpdate(
        rid: String,
        name: String,
        icon: String,
        icon_169: String,
        greeting: String,
        desc: String,
        lock: String,
        password: String,
        background: Int,
        background_url: String
    ): Observable<HttpResponse<RoomBean>> {
        // All ten fields are forwarded unchanged and in declared order, so adding or reordering a
        // field means changing RoomServiceImpl.roomUpdate to match.
        return BaseHttpLoader.observeSync(
            RoomServiceImpl.roomUpdate(
                rid,
                name,
                icon,
                icon_169,
                greeting,
                desc,
                lock,
                password,
                background,
                background_url
            )
        )
    }

    override fun filterMessage(msg: String): Observable<HttpResponse<FilterValidateBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.filterMessage(msg))
    }
}
