/*
 * Loads data for the room list screen through RoomServiceImpl, wrapping each request in
 * BaseHttpLoader.observeSync and keeping no state between calls.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.ui.contact.RoomListContact

import io.reactivex.Observable

class RoomListModel : RoomListContact.Model {
    /**
     * This is the same request as TwelveHourTopModel.getStreamerHourTop.
     */
    override fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getStreamerHourTop())
    }

    /**
     * This method and getRoomAlert pass false as the second argument to observeSync, while
     * getStreamerHourTop uses the one-argument form.
     */
    override fun getHomeFocus(roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getHomeFocus(roomType), false)
    }

    override fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomAlert(), false)
    }
}
