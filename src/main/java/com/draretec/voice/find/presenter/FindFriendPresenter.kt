/*
 * Runs the discovery page's requests: fetching matched users, following or unfollowing a user, and
 * greeting one to open a chat. Each call needs an attached view, because view!! throws before any
 * request is sent, and each binds its stream through the view's bindAutoDispose(). Results go back
 * to the view and to toasts, and follow changes also post a concernChanged event on EventBus.
 */
package com.draretec.voice.find.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.find.contact.FindFriendContact
import com.draretec.voice.find.model.FindFriendModel
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import org.greenrobot.eventbus.EventBus

class FindFriendPresenter : BasePresenter<FindFriendContact.View>(), FindFriendContact.Presenter {

    private val mModel = FindFriendModel()

    override fun getMatch() {
        LogUtils2.log("getMatch")
        mModel.getFindFriendMatch()
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    // Null data shows nothing and leaves the current list as it is, while a null
                    // list is passed on as an empty list.
                    it.data?.run {
                        view?.showMatch(list ?: emptyList())
                    }
                }, {
                    LogUtils2.e(it)
                    // Errors are logged and signalled to the view only, with no toast here.
                    view?.showError()
                })
    }

    override fun addConcern(uid: Int) {
        LogUtils2.log("addConcern")

        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.addConcern(uid))
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    ToastUtils2.show("关注成功")
                    LogUtils2.log("addConcern $it")
                    // Only this uid's follow state goes to the view: true here, false on unfollow.
                    view?.updateFollow(uid, true)
                    // Other concernChanged subscribers learn of the change, while a failed request
                    // posts nothing and leaves the view untouched.
                    EventBus.getDefault().post(EventMessage(EventCodes.EventCode.concernChanged()))
                }, {
                    ToastUtils2.show("关注失败")
                    LogUtils2.log("addConcern failed $it")
                })

    }

    override fun deleteConcern(uid: Int) {
        LogUtils2.log("deleteConcern")

        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.deleteConcern(uid))
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    LogUtils2.log("deleteConcern $it")
                    ToastUtils2.show("已取消关注")
                    view?.updateFollow(uid, false)
                    EventBus.getDefault().post(EventMessage(EventCodes.EventCode.concernChanged()))
                }, {
                    ToastUtils2.show("操作失败")
                    LogUtils2.log("deleteConcern failed $it")
                })
    }

    override fun sayHi(uid: Int) {
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.sayHi(uid))
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    // Null data skips navigation without a toast; otherwise the chat opens with
                    // em_username as emId, the sayHi flag and the whole bean.
                    it.data?.let { bean ->
                        RouterHelper.build("/im/ChatActivity")
                                ?.withString("emId", bean.em_username)
                                ?.withBoolean("sayHi", true)
                                ?.withSerializable("syUserBean", bean)
                                ?.navigation()
                    }

                }, {
                    ToastUtils2.show("操作失败")
                    LogUtils2.log("sayHi failed $it")
                })
    }

}
