/*
 * Serves room-creation and my-room data by wrapping each RoomServiceImpl call with observeSync and
 * returning an Observable of HttpResponse, without holding state.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.network.base.BaseHttpLoader.observeSync
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.CreateRoomType
import com.draretec.voice.voice.lib.bean.RoomListResult
import com.draretec.voice.voice.lib.ui.contact.MyRoomContact
import io.reactivex.Observable

class MyRoomModel : MyRoomContact.Model{

    override fun getCreateRoomType(): Observable<HttpResponse<List<CreateRoomType>>> {
        return observeSync(RoomServiceImpl.getCreateRoomType())
    }

    override fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>> {
        return observeSync(RoomServiceImpl.checkCreateEnable())
    }

    /**
     * Unlike the other two calls, this one passes false as observeSync's second argument, and page
     * is forwarded unchanged.
     */
    override fun getMyRoomList(page: Int): Observable<HttpResponse<RoomListResult>> {
        return observeSync(RoomServiceImpl.getMyRoomList(page), false)
    }

}
