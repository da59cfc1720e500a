/*
 * Declares the identity-upload contract for settings: a View told whether the upload succeeded,
 * and a Model returning RxJava Observables of HTTP responses for the upload and the identity
 * check.
 */
package com.draretec.voice.mine

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.CheckIdentiyBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

class SettingContact {

    interface View : BaseView {
        /**
         * isSucess is true when the response code is 0.
         */
        fun uploadResult(isSucess: Boolean)
    }

    interface Presenter {

    }

    interface Model {
        fun uploadUserIdentity(realname: String, idcard_num: String, idcard_frontpic: String,
                                idcard_backpic: String, idcard_withuser: String): Observable<HttpResponse<Nothing>>

        fun checkIdentity(): Observable<HttpResponse<CheckIdentiyBean>>
    }
}
