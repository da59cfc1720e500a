/*
 * Declares the contract for the voice-card screen. The view triggers presenter calls, and each
 * presenter call maps to a model call returning an Observable of HttpResponse. The recording steps
 * run in order: post the sound with a word id, check it by the id the post returned, fetch its
 * voice types, then save the word. User info is read and extended through separate calls.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.SoundTypeResult
import com.draretec.voice.voice.lib.bean.SoundWordResult
import io.reactivex.Observable

/**
 * Recording my voice card: MyVoiceCardFragment (View), MyVoiceCardPresenter, MyVoiceCardModel.
 * The recording is uploaded, posted for analysis with the chosen word, checked, and its voice
 * types shown; then the word is saved.
 */
class MyVoiceCardContact {

    interface View : BaseView {
        fun refreshUserInfo(userBean: SyUserBean)

        fun showSoundtoneWordList(result: SoundWordResult)

        /** The recording was posted for analysis (the presenter holds its id in mBtid). */
        fun sendPostedSound()

        fun checkoutSoundTypeResult(result: SoundTypeResult)

        fun onSoundtoneWordSaved()

        fun hideLoading()
    }

    interface Presenter {
        fun checkUserInfo()

        /**
         * Each photo and the voice are passed twice, once as a URL and once as a _file value, plus
         * the voice duration as a string.
         */
        fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String,
                              voice_url: String, photo_imgurl1_file: String, photo_imgurl2_file: String,
                              photo_imgurl3_file: String, voice_url_file: String, voice_duration: String)

        fun getSoundtoneWord()

        /**
         * wordId is one of the words from the list getSoundtoneWord returned.
         */
        fun sendPostSoundtone(wordId: Int)

        fun getSoundtone()

        fun SaveSoundtoneWord(wordid: Int)

        /**
         * btid is the id kept from the earlier post, so this call needs sendPostSoundtone to have
         * answered first.
         */
        fun getSoundtoneCheck(btid: String)
    }

    interface Model {
        fun SaveSoundtoneWord(wordid: Int): Observable<HttpResponse<ActionResult>>

        /**
         * Fetches the user by access token rather than by uid.
         */
        fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>>

        fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String,
                              voice_url: String, photo_imgurl1_file: String, photo_imgurl2_file: String,
                              photo_imgurl3_file: String, voice_url_file: String, voice_duration: String): Observable<HttpResponse<SyUserBean>>

        fun getSoundtoneWord(): Observable<HttpResponse<SoundWordResult>>

        /**
         * The response's data is a plain string, which the presenter keeps as the recording's id
         * for getSoundtoneCheck.
         */
        fun sendPostSoundtone(wordId: Int): Observable<HttpResponse<String>>

        fun getSoundtone(): Observable<HttpResponse<SoundTypeResult>>

        /**
         * Like the post, answers with a bare string rather than a bean.
         */
        fun getSoundtoneCheck(btid: String): Observable<HttpResponse<String>>
    }
}
