/*
 * A singleton over BaseApi, which supplies apiService for AppApiService; its methods prepare
 * arguments and return the Retrofit Observables unchanged.
 */
package com.draretec.voice.network.service

import android.text.TextUtils
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object AppApi : BaseApi<AppApiService>(serviceClass = AppApiService::class.java) {

    fun ImgCheck(imgurl_file: String): Observable<HttpResponse<ImgCheckResult>> {
        var photoRequestBody: RequestBody? = null
        var photo: MultipartBody.Part? = null
        // A non-empty path becomes an "img_file" part typed image/jpeg that uses the file's own
        // name. The file is read only when the body is written, so a missing file fails the call
        // at that point, not here.
        if (!TextUtils.isEmpty(imgurl_file)) {
            val mFile = File(imgurl_file)
            photoRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), mFile)
            photo = MultipartBody.Part.createFormData("img_file", mFile.name, photoRequestBody)
        } else {
            // An empty path still sends "img_file", as a plain field with an empty value, so the
            // request always has that part.
            photo = MultipartBody.Part.createFormData("img_file", "")
        }
        return apiService.ImgCheck(photo!!)
    }

    fun requestSearchList(
        keyword: String,
        accesstoken: String,
        pcode: String,
        version: String
    ): Observable<HttpResponse<List<SyUserBean>>> {
        return apiService.requestSearchList(keyword, accesstoken, pcode, version)
    }
}
