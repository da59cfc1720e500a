package com.draretec.voice.mine.model

import com.draretec.voice.baselib.bean.CheckIdentiyBean
import com.draretec.voice.mine.SettingContact
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

/**
 * The real-name calls of the settings: the ID photos (local files) go up with the name and number.
 */
class SettingsModel : SettingContact.Model {

    private val api: IdentityApi by lazy { BaseApi(serviceClass = IdentityApi::class.java).apiService }

    override fun uploadUserIdentity(realname: String, idcard_num: String, idcard_frontpic: String,
                                    idcard_backpic: String, idcard_withuser: String): Observable<HttpResponse<Nothing>> {
        val text = MediaType.parse("text/plain")
        val photos = mapOf("idcard_frontpic" to idcard_frontpic, "idcard_backpic" to idcard_backpic,
                "idcard_withuser" to idcard_withuser).map { (name, path) ->
            MultipartBody.Part.createFormData(name, File(path).name, RequestBody.create(MediaType.parse("image/jpeg"), File(path)))
        }
        return BaseHttpLoader.observeSync(api.uploadIdentity(RequestBody.create(text, realname),
                RequestBody.create(text, idcard_num), photos))
    }

    override fun checkIdentity(): Observable<HttpResponse<CheckIdentiyBean>> =
            BaseHttpLoader.observeSync(api.checkIdentity())

    interface IdentityApi {
        @Multipart
        @POST("/ucenter/user/identity")
        fun uploadIdentity(@Part("realname") realname: RequestBody, @Part("idcard_num") idcardNum: RequestBody,
                           @Part photos: List<MultipartBody.Part>): Observable<HttpResponse<Nothing>>

        @GET("/ucenter/user/identity/check")
        fun checkIdentity(): Observable<HttpResponse<CheckIdentiyBean>>
    }
}
