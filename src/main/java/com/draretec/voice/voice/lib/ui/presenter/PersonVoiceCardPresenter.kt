/*
 * Loads another user's voice card by user id and hands the data to the view. Error code 1002 means
 * that user has no voice, so the view shows its empty state; other failures are only logged.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2 as LogUtils
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.ui.contact.PersonVoiceCardContact
import com.draretec.voice.voice.lib.ui.model.PersonVoiceCardModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils

class PersonVoiceCardPresenter : BasePresenter<PersonVoiceCardContact.View>(),
    PersonVoiceCardContact.Presenter {
    private val mModel = PersonVoiceCardModel()

    override fun getPersonSoundtone(userId: Int) {

        mModel.getPersonSoundtone(userId)
            .`as`(view!!.bindAutoDispose())
            .subscribe({ response ->
                val info = response.data
                if (info != null) {
                    view?.showPersonInfo(info)
                }
            }, { e ->
                if (e is ApiException) {
                    // return@subscribe leaves only the error lambda, so a 1002 error is logged
                    // once here and skips the generic log below.
                    if (e.code == 1002) {
                        LogUtils.e(e.message);
                        view?.showNoSoundInfo()
                        return@subscribe
                    }
                }
                LogUtils.e(e.message)
            })
    }
}
