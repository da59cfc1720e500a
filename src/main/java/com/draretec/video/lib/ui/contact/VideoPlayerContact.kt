/*
 * Contract for fetching a play URL by rid. The outer method returns the raw HTTP observable, while
 * the Presenter delivers only the URL string to a callback.
 */
package com.draretec.video.lib.ui.contact

import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

interface VideoPlayerContact {
    fun getPlayUrl(rid: String): Observable<HttpResponse<PlayUrlBean>>

    interface Presenter {
        fun getPlayUrl(rid: String, block: (url: String) -> Unit)
    }

    interface View : BaseView
}
