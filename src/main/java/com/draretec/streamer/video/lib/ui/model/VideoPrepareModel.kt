/*
 * Loads room info for the video prepare screen's contract by passing the VideoApiServiceImpl
 * request through BaseHttpLoader.observeSync and returning that Observable unchanged.
 */
package com.draretec.streamer.video.lib.ui.model

import com.draretec.streamer.video.lib.ui.contact.VideoPrepareContact
import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class VideoPrepareModel: VideoPrepareContact.Model {
    override fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>> {
        return BaseHttpLoader
            .observeSync(VideoApiServiceImpl.getRoomInfo(rid))
    }
}
