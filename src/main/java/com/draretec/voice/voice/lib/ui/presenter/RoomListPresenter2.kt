/*
 * Fetches room-list data through RoomListModel and hands the results to the attached view, or
 * stores them in SPManager. Each request binds its Rx stream to the view's auto-dispose scope, so
 * a view must be attached when a method is called. Callbacks use a null-safe view because the view
 * can detach before a result arrives.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.ui.contact.RoomListContact
import com.draretec.voice.voice.lib.ui.model.RoomListModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

class RoomListPresenter2 : BasePresenter<RoomListContact.View>(), RoomListContact.Presenter {

    private val model = RoomListModel()

    override fun getRoomAlert() {

        // view!! throws a NullPointerException if this is called before a view is attached.
        model.getRoomAlert()
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                showAlert(),
                logError()
            )

    }

    // Saves the room alert text when the server returned a non-empty one
    private fun showAlert(): Consumer<HttpResponse<RoomAlertResult>> {
        return Consumer {
            it.data?.let { roomAlertData ->
                if (roomAlertData.content.isNotEmpty()) {
                    // Null data or empty content leaves any previously stored alert unchanged.
                    SPManager.setChannelSystemAlert(roomAlertData.content)
                }
            }
        }
    }

    private fun logError(): Consumer<Throwable> {
        return Consumer {
            // Failures are only logged and the view is not told.
            LogUtils2.e(it.message)
        }
    }

    override fun getHomeFocus(roomType: Int) {
        model.getHomeFocus(roomType)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.run {
                    // A null or empty list leaves the current focus display as it is, but
                    // refreshing still stops below.
                    if (this.isNotEmpty()) {
                        view?.showHomeFocus(this)
                    }
                }

                view?.showRefreshing(false)
            }, {
                // The refresh indicator is stopped on failure as well as on success.
                view?.showRefreshing(false)

                // ApiException messages go through ApiErrorUtils, and other throwables log their
                // raw message.
                if (it is ApiException) {
                    LogUtils2.e(ApiErrorUtils.getErrorMessage(it))
                } else {
                    LogUtils2.e(it.message)
                }
            })
    }

    override fun getStreamerHourTop() {
        model.getStreamerHourTop()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // Null data takes the elvis branch and shows the same empty state as a failure.
                it.data?.run {
                    view?.showStreamerHourTop(this)
                } ?: view?.showUnStreamerHourTop()
            }, {
                view?.showUnStreamerHourTop()

                if (it is ApiException) {
                    LogUtils2.e(ApiErrorUtils.getErrorMessage(it))
                } else {
                    LogUtils2.e(it.message)
                }
            })
    }
}
