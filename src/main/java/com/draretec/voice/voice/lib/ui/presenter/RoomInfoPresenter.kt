/*
 * Presenter that passes room-settings requests from the view to RoomInfoModel and sends each reply
 * back to a view callback. Each call ties its stream to the view's auto-dispose scope through
 * view!!, so the view must be attached when a method is called. The callbacks use view? because
 * the view may detach before a reply arrives. Update errors are toasted, admin-list and password
 * errors are only logged, and image-check errors report false to the view.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.RoomManageBean
import com.draretec.voice.voice.lib.ui.contact.RoomInfoContact
import com.draretec.voice.voice.lib.ui.model.RoomInfoModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

class RoomInfoPresenter : BasePresenter<RoomInfoContact.View>()
        , RoomInfoContact.Presenter {

    /**
     * Created with the presenter and holds no state here, so requests need no set order.
     */
    private val mModel = RoomInfoModel()

    override fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String, background: Int, background_url: String) {
        mModel.roomUpdate(rid, name, icon, icon_169, greeting, desc, lock, password,background,background_url)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { response ->
                    MessageCenter.notifyRoomUpdate(rid)
                    // The room-update notice above fires for every response that arrives, whether
                    // or not it reports success. The password reset below also runs in both cases.
                    if (response.isSuccess()) {
                        ToastUtils2.show("操作成功")
                        view?.showRoomInfo(response.data!!)
                    }
                    view?.setUpdatePassword()
                }, ErrorToaster)
    }

    override fun getRoomAdminerList(rid: String) {
        mModel.getRoomAdminerList(1, rid)
                .`as`(view!!.bindAutoDispose<HttpResponse<RoomManageBean>>())
                .subscribe(Consumer { response ->
                    if (response.isSuccess()) {
                        // A missing body or missing total shows as 0 admins.
                        view?.showRoomInfoAdminNum(response.data?.total?:0)
                    }
                }, ErrorLogger)
    }

    override fun getRoomPassword(rid: String) {
        mModel.getRoomPassword(rid)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { response ->
                    if (response.isSuccess()) {
                        view?.showRoomPassword(response.data!!)
                    }
                }, PasswordErrorLogger)
    }

    /**
     * Any response code other than 0, and any error, reaches the view as a failed check.
     */
    override fun imgCheck(imgurl_file: String) {
        mModel.ImgCheck(imgurl_file)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { response ->
                    // code 0 means the image passed the check
                    view?.showImgCheck(response.code==0)
                }, Consumer { e ->
                    view?.showImgCheck(false)
                    LogUtils2.e(e.message)
                })
    }

    /**
     * Stateless and shared. An ApiException's text comes from ApiErrorUtils, and any other error
     * shows its raw message.
     */
    private object ErrorToaster : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is ApiException) {
                ToastUtils2.show(ApiErrorUtils.getErrorMessage(e))
            } else {
                ToastUtils2.show(e.message)
            }
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is ApiException) {
                LogUtils2.e(ApiErrorUtils.getErrorMessage(e))
            } else {
                LogUtils2.e(e.message)
            }
        }
    }

    /**
     * Behaves the same as ErrorLogger but is kept as its own handler for password lookups.
     */
    private object PasswordErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is ApiException) {
                LogUtils2.e(ApiErrorUtils.getErrorMessage(e))
            } else {
                LogUtils2.e(e.message)
            }
        }
    }
}
