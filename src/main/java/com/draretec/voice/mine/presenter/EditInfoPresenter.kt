/*
 * Drives the profile-editing screen by passing edits and content checks to EditInfoModel and
 * turning each asynchronous reply into calls on the attached view. Each request is bound to the
 * view's auto-dispose scope, and the subscribing calls dereference view with !!, so they need a
 * view attached. A successful profile update or reload saves the user record in SPManager, shows
 * it, and passes it to the message-center service found by route. checkAndFilter chooses a
 * combined text-and-image check or one of filterMessage and ImgCheck, and each reports one Boolean
 * through showCheckResult.
 */
package com.draretec.voice.mine.presenter

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.FilterValidateBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.contact.EditInfoContact
import com.draretec.voice.mine.model.EditInfoModel
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class EditInfoPresenter : BasePresenter<EditInfoContact.View>(), EditInfoContact.Presenter {

    private val model = EditInfoModel()

    override fun updateUserInfo(
        username: String,
        gender: String,
        signature: String,
        birthday: String,
        residence_place: Int,
        avatar_imgurl: String,
        avatar_imgurl_file: String
    ) {
        // With data in the response, the record is stored, shown and broadcast, and the screen
        // closes. With null data, checkUserInfo(true) reloads the profile and closes the screen.
        // showGender runs in both cases with the submitted gender, not a server value.
        model.updateUserInfo(username, gender, signature, birthday, residence_place, avatar_imgurl, avatar_imgurl_file)
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                { response ->
                    if (response.data != null) {
                        //把个人信息保存到本地
                        SPManager.setCurrentUserInfo(response.data!!)
                        view?.showUserInfo(response.data!!)
                        //更新用户信息观察者模式
                        val service = ARouter.getInstance().build("/messagecenter/update").navigation() as? MessageCenterService
                        service?.updateUser(response.data!!)
                        view?.finishEdit()
                    } else {
                        checkUserInfo(true)
                    }
                    view?.showGender(gender)
                },
                {
                    // Only ApiException code 2022 gets the sensitive-username toast. Every other
                    // error, API or not, gets the generic failure toast.
                    if (it is ApiException) {
                        if (it.code == 2022) {
                            ToastUtils2.showToast("用户名含有敏感词汇，请重新输入")
                        } else {
                            ToastUtils2.showToast("信息修改失败，请重试")
                        }
                    } else {
                        ToastUtils2.showToast("信息修改失败，请重试")
                    }
                    LogUtils2.e(it.message)
                }
            )
    }

    /**
     * 图片审核，code=0 表示审核通过
     */
    override fun ImgCheck(imgurl_file: String) {
        // Only code 0 counts as passed, so any other returned code reports false.
        model.ImgCheck(imgurl_file).`as`(view!!.bindAutoDispose())
            .subscribe(
                { result ->
                    view?.showCheckResult(result.code == 0)
                },
                {
                    if (it is ApiException) {
                        // Codes 4001, 4002 and 4003 count as a failed review and report false.
                        // Other errors only show a toast, and the view gets no result.
                        if (it.code == 4001 || it.code == 4002 || it.code == 4003) {
                            view?.showCheckResult(false)
                        } else {
                            ToastUtils2.showToast("服务异常，请稍后再试哦～")
                        }
                    } else {
                        ToastUtils2.showToast("服务异常，请稍后再试哦～")
                    }
                    LogUtils2.e(it.message)
                }
            )
    }

    /**
     * 文字和图片都不为空时合并检测，否则只检测其中非空的一项
     */
    override fun checkAndFilter(message: String, imgurl_file: String) {
        // zip waits for both replies and passes only if validate is true and the image code is 0.
        // A null filter data makes the !! throw inside the zipper, which ends in the error branch.
        // When both inputs are empty, nothing runs and the view gets no callback.
        if (message.isNotEmpty() && imgurl_file.isNotEmpty()) {
            Observable.zip(
                model.filterMessage(message),
                model.ImgCheck(imgurl_file),
                BiFunction<HttpResponse<FilterValidateBean>, HttpResponse<ImgCheckResult>, Boolean> { t1, t2 ->
                    t1.data!!.validate && t2.code == 0
                }
            )
                .`as`(view!!.bindAutoDispose())
                .subscribe(
                    {
                        view?.showCheckResult(it)
                    },
                    {
                        // Unlike the single-check paths, any error from either request becomes
                        // false rather than a toast.
                        view?.showCheckResult(false)
                        LogUtils2.e(it.message)
                    }
                )
        } else if (message.isNotEmpty()) {
            //字符过滤
            filterMessage(message)
        } else if (imgurl_file.isNotEmpty()) {
            //图像审核
            ImgCheck(imgurl_file)
        }
    }

    override fun checkUserInfo(needFinish: Boolean) {
        // With no network or no stored access token, nothing is requested, so even needFinish =
        // true leaves the screen open.
        if (NetworkUtils2.isNetworkConnected()) {
            val accessToken = SPManager.getAccessToken()
            if (accessToken != null) {
                model.getUserInfo(accessToken)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(
                        { response ->
                            response.data?.let {
                                SPManager.setCurrentUserInfo(it)
                                view?.showUserInfo(it)
                                val service = ARouter.getInstance().build("/messagecenter/update").navigation() as? MessageCenterService
                                service?.updateUser(it)
                            }
                            // finishEdit follows any successful reply, even one with null data.
                            // Errors are only logged.
                            if (needFinish) {
                                view?.finishEdit()
                            }
                        },
                        {
                            LogUtils2.e(it.message)
                        }
                    )
            }

        }
    }

    override fun filterMessage(message: String) {
        model.filterMessage(message)
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                {
                    // Null data gives the view no result.
                    it.data?.let { data -> view?.showCheckResult(data.validate) }
                },
                {
                    ToastUtils2.showToast("服务异常，请稍后再试哦～")
                    LogUtils2.e(it.message)
                }
            )
    }
}
