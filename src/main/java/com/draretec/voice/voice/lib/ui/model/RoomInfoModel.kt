/*
 * Supplies the room-info screen's data calls, each wrapping one request in
 * BaseHttpLoader.observeSync and returning that Observable as is. The class keeps no fields, so
 * the calls are independent and may be made in any order, and the caller subscribes to start each
 * request.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import com.draretec.voice.network.service.AppApi
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.RoomManageBean
import com.draretec.voice.voice.lib.bean.RoomPassword
import com.draretec.voice.voice.lib.ui.contact.RoomInfoContact

import io.reactivex.Observable

class RoomInfoModel : RoomInfoContact.Model {
    override fun getRoomPassword(rid: String): Observable<HttpResponse<RoomPassword>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomPassword(rid))
    }

    /**
     * page comes before rid here and in RoomServiceImpl.getRoomAdminerList, so the two arguments
     * must not be swapped.
     */
    override fun getRoomAdminerList(
        page: Int,
        rid: String
    ): Observable<HttpResponse<RoomManageBean>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomAdminerList(page, rid))
    }

    override fun roomUpdate(
        rid: String,
        name: String,
        icon: String,
        icon_169: String,
        greeting: String,
        desc: String,
        lock: String,
        password: String,
        background: Int,
        background_url: String
    ): Observable<HttpResponse<RoomBean>> {
        // This is the same call as RoomInfoEditModel.roomUpdate, so a change to the update fields
        // has to be made in both models.
        return BaseHttpLoader.observeSync(
            RoomServiceImpl.roomUpdate(
                rid,
                name,
                icon,
                icon_169,
                greeting,
                desc,
                lock,
                password,
                background,
                background_url
            )
        )
    }

    /**
     * The image check goes through AppApi rather than RoomServiceImpl.
     */
    override fun ImgCheck(imgurl_file: String): Observable<HttpResponse<ImgCheckResult>> {
        return BaseHttpLoader.observeSync(AppApi.ImgCheck(imgurl_file))
    }
}
