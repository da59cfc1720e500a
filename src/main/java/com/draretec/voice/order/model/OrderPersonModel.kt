/*
 * Each call wraps an OrderImpl request in BaseHttpLoader.observeSync and hands the Observable back
 * without subscribing to it. Only getRoom passes a second argument, false, to observeSync.
 */
package com.draretec.voice.order.model

import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.api.impl.OrderImpl
import com.draretec.voice.order.bean.OrderSkillResultBean
import io.reactivex.Observable

/** A person's skills, their edits, and what a tap on one needs: the user and the room they are in. */
class OrderPersonModel {

    /**
     * The page is fixed at 1, so only the first page of skills is fetched here.
     */
    fun getSkill(id: String): Observable<HttpResponse<OrderSkillResultBean>> =
        BaseHttpLoader.observeSync(OrderImpl.getPersonSkill(id, 1))

    fun deleteOrder(id: Int): Observable<HttpResponse<Nothing>> = BaseHttpLoader.observeSync(OrderImpl.deleteOrder(id))

    fun changeOrder(id: Int, status: Int): Observable<HttpResponse<Nothing>> =
        BaseHttpLoader.observeSync(OrderImpl.changeOrder(id, status))

    fun getUserInfo(id: String): Observable<HttpResponse<SyUserBean>> = BaseHttpLoader.observeSync(OrderImpl.getAnchorInfo(id))

    /** The room the user is in now. */
    fun getRoom(uid: Int): Observable<HttpResponse<RoomBean>> = BaseHttpLoader.observeSync(OrderImpl.getUserJoind(uid), false)
}
