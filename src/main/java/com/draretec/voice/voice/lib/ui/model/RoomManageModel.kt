/*
 * Wraps seven room-management requests as Observables for the room-management presenter. The
 * requests cover a room's admin list, adding and removing an admin, the paged removed and muted
 * lists, and lifting a removal or a mute. Each method passes the RoomServiceImpl request through
 * BaseHttpLoader.observeSync and returns it unsubscribed, so nothing is sent until the caller
 * subscribes.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.DisableListResult
import com.draretec.voice.voice.lib.bean.RoomManageBean
import io.reactivex.Observable

/** The requests of RoomManagePresenter: a room's admins, its removed and muted users. */
class RoomManageModel {

    /**
     * Pages are numbered by the caller; the page comes first here, as in the service call.
     */
    fun getRoomManagers(page: Int, rid: String): Observable<HttpResponse<RoomManageBean>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.getRoomAdminerList(page, rid))

    fun addManager(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.roomAdminerAdd(rid, uid))

    fun removeManager(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.roomAdminerDelete(rid, uid))

    /**
     * The caller passes (page, rid), but the service takes (rid, page), so the arguments are
     * swapped on the way through.
     */
    fun getRoomGoOutList(page: Int, rid: String): Observable<HttpResponse<DisableListResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.gooutList(rid, page))

    /**
     * Swaps the arguments in the same way as getRoomGoOutList.
     */
    fun getRoomSilenceList(page: Int, rid: String): Observable<HttpResponse<DisableListResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.silenceList(rid, page))

    fun cancelGoOut(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.userGooutCancel(rid, uid))

    fun cancelSilence(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.userSilenceCancel(rid, uid))
}
