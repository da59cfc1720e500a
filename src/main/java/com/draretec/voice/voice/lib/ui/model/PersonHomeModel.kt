/*
 * Backs the person home screen. User, room, follow and fan-rank data arrive as Observables from
 * BaseHttpLoader.observeSync over RoomServiceImpl, ApiEndpoints.UserApi and GiftServiceImpl
 * requests. Chat blocking goes straight to the EMClient contact manager and returns no Observable.
 * deleteFriend, cancelDeleteFriend and isBlackFriend all work on the blacklist held by that
 * contact manager.
 */
package com.draretec.voice.voice.lib.ui.model

import com.hyphenate.chat.EMClient
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import com.draretec.voice.voice.lib.ui.contact.PersonHomeContact
import io.reactivex.Observable

class PersonHomeModel : PersonHomeContact.Model {

    override fun getUserJoind(uid: Int): Observable<HttpResponse<RoomBean>> {
        // The first four requests pass false as observeSync's second argument; deleteConcern,
        // getConfirmConcern and getPersonFansRank use the one-argument form.
        return BaseHttpLoader.observeSync(RoomServiceImpl.getUserJoind(uid), false)
    }

    override fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getConcernTotal(uid), false)
    }

    override fun addConcern(uid: Int): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.addConcern(uid), false)
    }

    override fun getOtherUserInfo(uid: Int): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getOtherUserInfo(uid), false)
    }

    override fun deleteConcern(uid: Int): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.deleteConcern(uid))
    }

    override fun getConfirmConcern(uid: Int): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getConfirmConcern(uid))
    }

    // Lifts the chat block on the user
    override fun cancelDeleteFriend(chat_uid: String) {
        EMClient.getInstance().contactManager().removeUserFromBlackList(chat_uid)
    }

    // Blocks the user in chat
    override fun deleteFriend(chat_uid: String) {
        EMClient.getInstance().contactManager().addUserToBlackList(chat_uid, true);
    }

    /**
     * Matches chat_uid by exact string equality against the contact manager's blacklist usernames,
     * the same list that deleteFriend adds to and cancelDeleteFriend removes from.
     */
    override fun isBlackFriend(chat_uid: String): Boolean {
        return EMClient.getInstance().contactManager().blackListUsernames.contains(chat_uid)
    }

    override fun getPersonFansRank(uid: Int): Observable<HttpResponse<TopUserBeanList>> {
        // The Int uid is sent as its decimal text, so 42 becomes "42". The arguments "total" and 1
        // are fixed here, so callers cannot choose other values for them.
        return BaseHttpLoader.observeSync(GiftServiceImpl.getPersonTopStreamer(uid.toString(), "total", 1))
    }
}
