/*
 * Loads the streamers' hourly ranking. The view enters a loading state and the model request is
 * bound to the view's lifecycle. The outcome then picks the content, empty, API-code or generic
 * error state.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.ui.contact.TwelveHourTopContact
import com.draretec.voice.voice.lib.ui.model.TwelveHourTopModel
import io.reactivex.functions.Consumer

class TwelveHourTopPresenter : BasePresenter<TwelveHourTopContact.View>(), TwelveHourTopContact.Presenter {

    private val mModel = TwelveHourTopModel()

    override fun getStreamerHourTop() {
        view?.loading()
        mModel.getStreamerHourTop()
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    view?.showContent()
                    // Content is shown first; a missing data object or an empty list then switches
                    // the view to the DATA_NULL state.
                    if (it.data != null && !it.data!!.list.isNullOrEmpty()) {
                        view?.showStreamerHourTop(it.data!!)
                    } else {
                        view?.error(StateLayout.Error.DATA_NULL)
                    }
                }, Consumer {
                    // Only an ApiException with code 10020000 gets its own view callback; every
                    // other failure shows DATA_ERROR.
                    if (it is ApiException && it.code == 10020000) {
                        view?.showApiCodeError()
                    } else {
                        view?.error(StateLayout.Error.DATA_ERROR)
                    }

                })
    }
}
