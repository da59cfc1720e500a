/*
 * Handles the room info edit screen through RoomInfoEditModel. roomUpdate sends the edited room
 * fields and, on success, shows a toast and notifies the view. filterMessage sends text for the
 * sensitive-word check, hands any non-null result back to the view and records an analytics event.
 * Both subscriptions are bound to the view's lifecycle and need an attached view; update errors
 * are toasted, filter errors are only logged.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.ui.contact.RoomInfoEditContact
import com.draretec.voice.voice.lib.ui.model.RoomInfoEditModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

class RoomInfoEditPresenter : BasePresenter<RoomInfoEditContact.View>(), RoomInfoEditContact.Presenter {

    private val mModel = RoomInfoEditModel()

    override fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String,background:Int,background_url:String) {
        mModel.roomUpdate(rid, name, icon, "", greeting, desc, lock, password,background,background_url).`as`(view!!.bindAutoDispose()).subscribe(Consumer<HttpResponse<RoomBean>> {
            // Both isSuccess() and a code of 0 are required. A response that fails either check
            // produces no toast and no view callback.
            if (it.isSuccess() && it.code == 0) {
                ToastUtils2.showToast("操作成功")
                view?.ShowEditSuccess()
            }
        }, ApiErrorToast)
    }

    //敏感词校验
    override fun filterMessage(msg: String) {
        mModel.filterMessage(msg).`as`(view!!.bindAutoDispose()).subscribe(Consumer {
            it.data?.let {bean->
                view?.showfilterMessage(bean)
            }
        }, RoomInfoErrorLogger)

        // The analytics event is sent right after subscribing, whatever the result of the request.
        // userID becomes the string "null" when there is no current user info.
        val map : MutableMap<String,String> =   HashMap()
        map.put("keyword",msg)
        map.put("userID",SPManager.getCurrentUserInfo()?.userid.toString())
        map.put("from","voiceroom")
        UmengUtils.onEvent(view?.getActivityContext(), "textPorn",map)
    }

    /**
     * Shows the ApiErrorUtils message for an ApiException and the raw message otherwise, so
     * roomUpdate failures reach the user as a toast.
     */
    private object ApiErrorToast : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            if (it is ApiException) {
                ToastUtils2.showToast(ApiErrorUtils.getErrorMessage(it))
            } else {
                ToastUtils2.showToast(it.message)
            }
        }
    }

    /**
     * Filter failures are only logged, so the view gets no callback when the check fails.
     */
    private object RoomInfoErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            LogUtils2.e(it.message)
        }
    }
}
