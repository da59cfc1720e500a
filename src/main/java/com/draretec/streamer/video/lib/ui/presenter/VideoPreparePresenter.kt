/*
 * Loads room info for a room id from the model and passes any non-null data to the attached view;
 * failures are only written to the error log.
 */
package com.draretec.streamer.video.lib.ui.presenter

import com.draretec.streamer.video.lib.ui.contact.VideoPrepareContact
import com.draretec.streamer.video.lib.ui.model.VideoPrepareModel
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class VideoPreparePresenter : BasePresenter<VideoPrepareContact.View>(), VideoPrepareContact.Presenter {
    private val model = VideoPrepareModel()

    //获取房间信息
    override fun getRoomInfo(rid: String) {
        // The view must be attached when this runs, since view!! throws otherwise; a response with
        // null data shows nothing.
        model.getRoomInfo(rid)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { httpResponse ->
                    httpResponse.data?.let {
                        view?.showRoomInfo(it)
                    }
                }, PresenterErrorLogger)
    }

    private object PresenterErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable?) {
            LogUtils2.logError(it)
        }
    }
}
