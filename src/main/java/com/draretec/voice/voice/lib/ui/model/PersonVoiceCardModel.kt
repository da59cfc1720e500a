/*
 * Supplies the single request the person voice-card contract's model needs. It builds
 * RoomServiceImpl.getPersonSoundtone for the given user id and wraps it with
 * BaseHttpLoader.observeSync, giving an Observable of HttpResponse around a FindFriendBean.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.ui.contact.PersonVoiceCardContact
import io.reactivex.Observable

class PersonVoiceCardModel : PersonVoiceCardContact.Model {

    override fun getPersonSoundtone(userId: Int): Observable<HttpResponse<FindFriendBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getPersonSoundtone(userId))
    }

}
