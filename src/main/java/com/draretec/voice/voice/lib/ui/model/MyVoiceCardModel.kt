/*
 * Implements the voice-card contract's model by turning each call into a server request. The
 * request objects come from RoomServiceImpl, ApiEndpoints.UserApi or UserApi.
 * BaseHttpLoader.observeSync wraps each one into an Observable of HttpResponse for the caller. The
 * class has no fields, so calls share no state and can be made in any order.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.SoundTypeResult
import com.draretec.voice.voice.lib.bean.SoundWordResult
import com.draretec.voice.voice.lib.ui.contact.MyVoiceCardContact
import io.reactivex.Observable

class MyVoiceCardModel : MyVoiceCardContact.Model {
    override fun SaveSoundtoneWord(wordid: Int): Observable<HttpResponse<ActionResult>> {
        // Every call in this class uses the one-argument form of observeSync, whereas
        // PersonHomeModel and RoomHomeModel pass false as a second argument for most of theirs.
        return BaseHttpLoader.observeSync(RoomServiceImpl.SaveSoundtoneWord(wordid))
    }

    override fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo())
    }

    override fun userInfoUpdateExt(
        photo_imgurl1: String,
        photo_imgurl2: String,
        photo_imgurl3: String,
        voice_url: String,
        photo_imgurl1_file: String,
        photo_imgurl2_file: String,
        photo_imgurl3_file: String,
        voice_url_file: String,
        voice_duration: String
    ): Observable<HttpResponse<SyUserBean>> {
        // All nine parameters are Strings forwarded by position, so swapping two of them here or
        // at a call site still compiles but sends each value under the wrong field; keep this
        // order in step with UserApi.userInfoUpdateExt.
        return BaseHttpLoader.observeSync(
            com.draretec.voice.network.service.UserApi.userInfoUpdateExt(
                photo_imgurl1,
                photo_imgurl2,
                photo_imgurl3,
                voice_url,
                photo_imgurl1_file,
                photo_imgurl2_file,
                photo_imgurl3_file,
                voice_url_file,
                voice_duration
            )
        )
    }

    override fun getSoundtoneWord(): Observable<HttpResponse<SoundWordResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getSoundtoneWord())
    }

    /**
     * Takes the same kind of word id as SaveSoundtoneWord, but its response body is a plain String
     * rather than an ActionResult.
     */
    override fun sendPostSoundtone(wordId: Int): Observable<HttpResponse<String>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.sendPostSoundtone(wordId))
    }

    override fun getSoundtone(): Observable<HttpResponse<SoundTypeResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getSoundtone())
    }

    /**
     * btid is passed through unchanged as a String, while the other sound-tone calls here take no
     * argument or an Int id.
     */
    override fun getSoundtoneCheck(btid: String): Observable<HttpResponse<String>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getSoundtoneCheck(btid))
    }

}
