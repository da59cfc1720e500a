/*
 * Builds the real-name identity upload as a multipart request and reads the identity-check state,
 * both through ApiEndpoints.UserApi wrapped by BaseHttpLoader.observeSync. Text fields and photo
 * files become two separate part collections handed to one upload call.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.baselib.bean.CheckIdentiyBean
import com.draretec.voice.mine.SettingContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * SettingPresenter's server calls; answers arrive on the main thread, non-zero codes as ApiException.
 */
class SettingsModel : SettingContact.Model {

    /** The three photos are local paths, uploaded as the file parts of the same names. */
    override fun uploadUserIdentity(realname: String, idcard_num: String, idcard_frontpic: String,
                                    idcard_backpic: String, idcard_withuser: String): Observable<HttpResponse<Nothing>> {
        // Both text fields share this plain-text type; each value becomes its own RequestBody
        // keyed by its form name.
        val text = MediaType.parse("text/plain")
        val fields = mapOf("realname" to realname, "idcard_num" to idcard_num)
                .mapValues { RequestBody.create(text, it.value) }
        // Each path yields a part named after its key, with the file's last path segment as the
        // filename and an image/jpeg type whatever the file holds; OkHttp reads the file only when
        // the request body is written.
        val photos = mapOf("idcard_frontpic" to idcard_frontpic, "idcard_backpic" to idcard_backpic,
                "idcard_withuser" to idcard_withuser).map { (name, path) ->
            MultipartBody.Part.createFormData(name, File(path).name, RequestBody.create(MediaType.parse("image/jpeg"), File(path)))
        }
        // The fields go as a map of text parts and the photos as a list of three file parts, in
        // the map's order.
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.uploadUserIdentity(fields, photos))
    }

    override fun checkIdentity(): Observable<HttpResponse<CheckIdentiyBean>> =
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.checkIdentity())
}
