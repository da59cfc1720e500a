/*
 * Contracts for a user's voice card: Presenter.getPersonSoundtone takes a user id and returns
 * nothing, Model returns the FindFriendBean inside an HttpResponse Observable, and View offers
 * loading, content, no-sound and error states.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class PersonVoiceCardContact {

    interface View : BaseView {
        fun loading()
        fun showPersonInfo(findFriendBean:FindFriendBean)
        fun showContent()
        fun showNoSoundInfo()
        /**
         * Takes a StateLayout.Error, so the caller chooses which error state is shown.
         */
        fun errorNoData(error: StateLayout.Error)
        fun errorNoNet()
    }

    interface Presenter {
        fun getPersonSoundtone(userId:Int)
    }

    interface Model {
        fun getPersonSoundtone(userId:Int):Observable<HttpResponse<FindFriendBean>>
    }

}
