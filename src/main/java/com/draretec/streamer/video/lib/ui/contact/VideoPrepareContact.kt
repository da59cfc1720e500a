/*
 * Contract for the room-info step: the model turns a room id into an Observable HttpResponse of
 * RoomBean, the presenter takes that id, and the view receives the RoomBean.
 */
package com.draretec.streamer.video.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

interface VideoPrepareContact {
    interface Presenter {
        fun getRoomInfo(rid: String)
    }

    interface View : BaseView {
        fun showRoomInfo(roombean: RoomBean)
    }

    interface Model {
        fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>>
    }
}
