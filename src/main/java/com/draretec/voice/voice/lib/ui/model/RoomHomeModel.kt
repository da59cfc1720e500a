/*
 * Fetches the room home screen's data as Observables from BaseHttpLoader.observeSync over
 * RoomServiceImpl requests. It returns a CheckCreateEnableResult, a RoomAlertResult, and the list
 * of room types. The three calls take no arguments, and the class has no fields, so they are
 * independent and can run in any order.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.bean.RoomTypeListResult
import com.draretec.voice.voice.lib.ui.contact.RoomHomeContact
import io.reactivex.Observable

class RoomHomeModel : RoomHomeContact.Model {

    override fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>> {
        // All three requests in this class pass false as observeSync's second argument.
        return BaseHttpLoader.observeSync(RoomServiceImpl.checkCreateEnable(), false)
    }

    override fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomAlert(), false)
    }

    /**
     * The payload here is a List of RoomTypeListResult rather than a single result object.
     */
    override fun getRoomType(): Observable<HttpResponse<List<RoomTypeListResult>>> {
        return BaseHttpLoader.observeSync(RoomServiceImpl.getRoomType(), false)
    }
}
