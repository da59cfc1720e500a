/*
 * Builds the basic-info requests and passes each one to BaseHttpLoader.observeSync, returning
 * Observables for the presenter to subscribe to. The profile update is sent as multipart. Every
 * text field becomes its own text/plain part, and the avatar becomes a file part only when a local
 * file is given.
 */
package com.draretec.voice.mine.model

import android.text.TextUtils
import com.draretec.voice.baselib.bean.FilterValidateBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.network.service.AppApi
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * EditInfoPresenter's server calls; answers arrive on the main thread, non-zero codes as ApiException.
 */
class EditInfoModel {

    /**
     * Saves the basic info. avatar_imgurl is the current avatar; a non-empty avatar_imgurl_file (a
     * local path) is uploaded as the new one.
     */
    fun updateUserInfo(username: String, gender: String, signature: String, birthday: String,
                       residence_place: Int, avatar_imgurl: String,
                       avatar_imgurl_file: String): Observable<HttpResponse<SyUserBean>> {
        val text = MediaType.parse("text/plain")
        // The map keys are the form field names; residence_place goes as its decimal text, so 110
        // becomes "110".
        val fields = mapOf("username" to username, "gender" to gender, "signature" to signature,
                "birthday" to birthday, "residence_place" to residence_place.toString(),
                "avatar_imgurl" to avatar_imgurl)
                .mapValues { RequestBody.create(text, it.value) }
        // An empty path yields null, so the request carries no file part at all.
        val avatar = if (TextUtils.isEmpty(avatar_imgurl_file)) null else File(avatar_imgurl_file).let {
            // The part takes the file's own name and is labelled image/jpeg whatever the file
            // really holds; OkHttp reads the file only when it writes the body, so the file must
            // still exist then.
            MultipartBody.Part.createFormData("avatar_imgurl_file", it.name,
                    RequestBody.create(MediaType.parse("image/jpeg"), it))
        }
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.userInfoUpdate(fields, avatar))
    }

    /**
     * Passes the path straight to AppApi.ImgCheck and returns the answer as an ImgCheckResult.
     */
    fun ImgCheck(imgurl_file: String): Observable<HttpResponse<ImgCheckResult>> =
            BaseHttpLoader.observeSync(AppApi.ImgCheck(imgurl_file))

    fun filterMessage(message: String): Observable<HttpResponse<FilterValidateBean>> =
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.filterMessage(message))

    /** The signed-in user's profile; the token goes with every request (CommonRequestInterceptor). */
    fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>> =
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo())
}
