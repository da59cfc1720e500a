/*
 * Serves the paged room list screen with three requests to RoomServiceImpl. Each one passes false
 * as the second argument to BaseHttpLoader.observeSync and returns the resulting Observable for
 * the caller to subscribe to.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.HomeMaunalResult
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoomListResult
import com.draretec.voice.voice.lib.ui.contact.RoomListPageContact

import io.reactivex.Observable

class RoomListPageModel : RoomListPageContact.Model {
    override fun joinRoom(rid: String, uid: Int, password: String): Observable<HttpResponse<JoinRoomResut>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.joinRoom(rid, uid), false)
    }


    override fun getHomeMaunalList(cid: Int): Observable<HttpResponse<HomeMaunalResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getHomeMaunalList(cid), false)
    }

    /**
     * page comes before cid, matching RoomServiceImpl.getRoomList. The model does no paging
     * bookkeeping, so the caller tracks which page to ask for next.
     */
    override fun getRoomList(page: Int, cid: Int): Observable<HttpResponse<RoomListResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomList(page, cid), false)
    }


}
