/*
 * Supplies VideoPlayerContact's single request, the play URL for a room. It calls
 * VideoApiServiceImpl.getPublishUrl and wraps the result with BaseHttpLoader.observeSync, exactly
 * as SyVideoPlayModel.getPlayUrl does.
 */
package com.draretec.video.lib.ui.model

import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.video.lib.bean.PlayUrlBean
import com.draretec.video.lib.ui.contact.VideoPlayerContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class VideoPlayerModel : VideoPlayerContact {

    override fun getPlayUrl(rid: String): Observable<HttpResponse<PlayUrlBean>> {
        val observable = VideoApiServiceImpl.getPublishUrl(rid)
        return BaseHttpLoader.observeSync(observable)
    }
}
