/*
 * Presenter that, while the network is reachable, sends profile edits, concern-total lookups and
 * user-info refreshes through EditPersonHomeModel and pushes successful results to the view. Every
 * subscription is tied to the view's lifecycle through bindAutoDispose, and view!! is read at
 * subscribe time, so these methods throw if no view is attached. A successful profile update
 * chains into checkUserInfo, which caches the user in SPManager, shows it, and hands it to the
 * message-center service found by route. Failures go to the shared logger objects rather than the
 * view, except in imgCheck, which reports false.
 */
package com.draretec.voice.voice.lib.ui.presenter

import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.ui.contact.EditPersonHomeContact
import com.draretec.voice.voice.lib.ui.model.EditPersonHomeModel

import io.reactivex.functions.Consumer

class EditPersonHomePresenter : BasePresenter<EditPersonHomeContact.View>(), EditPersonHomeContact.Presenter {

    private val mModel = EditPersonHomeModel()

    override fun userInfoUpdateExt(photo_imgurl1:String, photo_imgurl2:String,photo_imgurl3:String,
                                   voice_url:String,photo_imgurl1_file:String,photo_imgurl2_file:String,
                                   photo_imgurl3_file:String,voice_url_file: String,voice_duration:String) {
        // Without network nothing is sent and the view gets no callback.
        if (NetworkUtils2.isNetworkAvailable()) {
            Log.e("userInfoUpdateExt",voice_duration)
            mModel.userInfoUpdateExt(photo_imgurl1,photo_imgurl2,photo_imgurl3,voice_url,photo_imgurl1_file,photo_imgurl2_file,
                    photo_imgurl3_file,voice_url_file,voice_duration)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(Consumer {
                        // Reloads the user info so the cached and shown profile follow the update,
                        // then toasts the server's message.
                        checkUserInfo()
                        ToastUtils2.show(it.message)
                    }, UserUpdateErrorLogger)

        }
    }

    override fun getConcernTotal(uid:Int) {
        if (NetworkUtils2.isNetworkAvailable()) {
            mModel.getConcernTotal(uid)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(Consumer {
                        val data = it.data
                        // Only a successful response with non-null data reaches the view; other
                        // responses are dropped silently.
                        if (it.isSuccess() && data != null) {
                            view?.showConcernTotal(data)
                        }
                    }, ConcernErrorLogger)
        }
    }

    override fun checkUserInfo() {
        if (NetworkUtils2.isNetworkAvailable()) {
            val accessToken = SPManager.getAccessToken()
            if (accessToken != null) {
                mModel.getUserInfo(accessToken)
                        .`as`(view!!.bindAutoDispose())
                        .subscribe(Consumer {
                            it.data?.let {
                                SPManager.setCurrentUserInfo(it)
                                view?.showUserInfo(it)
                                // The as cast throws if navigation returns null or a different
                                // type.
                                val msgService = ARouter.getInstance()
                                        .build("/messagecenter/update")
                                        .navigation() as MessageCenterService
                                msgService.updateUser(it)
                            }
                        }, UserUpdateErrorLogger)
            }
        }
    }

    override fun imgCheck(imgurl_file:String) {
        // Unlike the other methods this runs without a network check; code 0 counts as passing,
        // and any other code or an error reports false.
        mModel.ImgCheck(imgurl_file).`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    view?.onImageChecked(it.code == 0)
                }, Consumer {
                    view?.onImageChecked(false)
                    LogUtils2.e(it.message)
                })
        // report the image check to analytics
        val userInfo = SPManager.getCurrentUserInfo()
        val map = mapOf(
                "url" to "" ,
                "userID" to (userInfo?.userid.toString()),
                "from" to "person"
        )
        UmengUtils.onEvent(view?.getActivityContext(),"imagePorn", map)
    }

}
