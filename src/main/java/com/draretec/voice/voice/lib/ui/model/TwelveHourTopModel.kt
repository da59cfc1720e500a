/*
 * Fetches the streamer hour-top data for TwelveHourTopContact by wrapping
 * RoomServiceImpl.getStreamerHourTop in BaseHttpLoader.observeSync, the same call that
 * RoomListModel makes.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.ui.contact.TwelveHourTopContact

import io.reactivex.Observable

class TwelveHourTopModel : TwelveHourTopContact.Model {
    override fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getStreamerHourTop())
    }
}
