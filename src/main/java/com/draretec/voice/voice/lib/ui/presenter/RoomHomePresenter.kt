/*
 * Drives the room home screen by subscribing to RoomHomeModel requests and turning each response
 * into calls on the contract's view. Every subscription is tied to the view through
 * bindAutoDispose, and the view is dereferenced with !!, so a view must be attached when a request
 * method runs. Errors from checkCreateEnable and getRoomAlert go to shared private consumers that
 * only log, while getRoomType maps failures to view states. getRoomAlert never touches the view;
 * it only stores non-empty alert text in SPManager.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.ui.contact.RoomHomeContact
import com.draretec.voice.voice.lib.ui.model.RoomHomeModel
import com.draretec.voice.voice.lib.utils.ActionGuard
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

class RoomHomePresenter : BasePresenter<RoomHomeContact.View>(), RoomHomeContact.Presenter {

    private val mModel = RoomHomeModel()

    /**
     * No request is made without a non-empty access token; in that case the view goes straight to
     * its loading state.
     */
    override fun checkCreateEnable() {
        LogUtils2.e("checkCreateEnable", ActionGuard.isActive().toString())
        val token = SPManager.getAccessToken()
        if (token.isNotEmpty()){
            mModel.checkCreateEnable()
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(Consumer {
                        val createEnable = it.data
                        if (createEnable != null){
                            // Only canCreateRoomNum of -1 together with canAdminRoomNum of 0 or
                            // less leads to loading(). For example, -1 and 2, or 0 and 0, both
                            // hide the create-room entry. A response with null data changes
                            // nothing.
                            if (createEnable.canCreateRoomNum != -1 || createEnable.canAdminRoomNum > 0){
                                view?.hideCreateRoom()
                            }else{
                                view?.loading()
                            }
                        }
                    },ApiErrorLogger)
        }else{
            view?.loading()
        }

    }

    override fun getRoomAlert() {
        mModel.getRoomAlert()
                .`as`(view!!.bindAutoDispose())
                .subscribe(RoomAlertConsumer,ErrorMessageLogger)
    }

    override fun getRoomType() {
        view?.errorNoNet()
        mModel.getRoomType()
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    LogUtils2.b("okhttp_",it.toString())
                    val roomTypes = it.data
                    // A null list and an empty list both end in DATA_NULL. Only a non-empty list
                    // is passed to the view, and only then is loading hidden.
                    if (roomTypes != null){
                        if (roomTypes.isNotEmpty()){
                            view?.showRoomType(roomTypes)
                            view?.hideLoading()
                        }else{
                            view?.error(StateLayout.Error.DATA_NULL)
                        }
                    }else{
                        view?.error(StateLayout.Error.DATA_NULL)
                    }

                }, Consumer {
                    // An ApiException with code 10020000 shows the content instead of an error
                    // state, and any other failure gives DATA_ERROR. The message is logged in both
                    // cases.
                    if (it is ApiException && it.code == 10020000) {
                        view?.showContent()
                    }else{
                        view?.error(StateLayout.Error.DATA_ERROR)
                    }
                    LogUtils2.e(it.message)
                })
    }

    /**
     * For an ApiException it logs the message mapped by ApiErrorUtils, and for anything else the
     * raw message. It is used by checkCreateEnable.
     */
    private object ApiErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            if (it is ApiException) {
                LogUtils2.e(ApiErrorUtils.getErrorMessage(it))
            } else {
                LogUtils2.e(it.message)
            }
        }
    }

    private object ErrorMessageLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            LogUtils2.e(it.message)
        }
    }

    /**
     * The stored channel system alert is overwritten only when the alert is non-null and its
     * content is non-empty; otherwise the stored value is left untouched.
     */
    private object RoomAlertConsumer : Consumer<HttpResponse<RoomAlertResult>> {
        override fun accept(it: HttpResponse<RoomAlertResult>) {
            val alert = it.data
            if (alert != null && alert.content.isNotEmpty()){
                SPManager.setChannelSystemAlert(alert.content)
            }
        }
    }

}
