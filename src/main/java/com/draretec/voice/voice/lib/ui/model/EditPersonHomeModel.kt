/*
 * Implements the profile-editing Model by passing each call to a service object and wrapping the
 * returned observable in BaseHttpLoader.observeSync. It saves extended profile media, reads a
 * user's follow totals, reads user info and checks an uploaded image. The class has no fields, so
 * no state is shared between calls and they can run in any order.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import com.draretec.voice.network.service.AppApi
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.network.service.UserApi
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import com.draretec.voice.voice.lib.ui.contact.EditPersonHomeContact
import io.reactivex.Observable

class EditPersonHomeModel: EditPersonHomeContact.Model{


    /**
     * The nine strings are forwarded to UserApi.userInfoUpdateExt in the same order. This keeps
     * each photo URL paired with its matching _file argument, and the voice URL paired with
     * voice_url_file and voice_duration.
     */
    override fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String, voice_url: String, photo_imgurl1_file: String, photo_imgurl2_file: String, photo_imgurl3_file: String, voice_url_file: String, voice_duration: String): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(UserApi.userInfoUpdateExt(photo_imgurl1,photo_imgurl2,photo_imgurl3,voice_url,photo_imgurl1_file,
                photo_imgurl2_file,photo_imgurl3_file,voice_url_file,voice_duration))
    }

    override fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getConcernTotal(uid))
    }

    override fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo())
    }

    override fun ImgCheck(imgurl_file : String): Observable<HttpResponse<ImgCheckResult>> {
        return BaseHttpLoader.observeSync(AppApi.ImgCheck(imgurl_file))
    }
}
