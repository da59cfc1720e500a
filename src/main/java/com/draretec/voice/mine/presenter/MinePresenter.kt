/*
 * Loads the current user's profile and concern total through MineModel, but only while the network
 * is connected, and passes any non-null results to the view. A profile result is saved through
 * SPManager, shown, and then handed to the MessageCenterService found at the
 * "/messagecenter/update" route. Both requests are bound to the view's auto-dispose, and their
 * errors are only logged. A view must be attached before either method is called.
 */
package com.draretec.voice.mine.presenter

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.mine.contact.MineContact
import com.draretec.voice.mine.model.MineModel
import io.reactivex.functions.Consumer

class MinePresenter : BasePresenter<MineContact.View>(), MineContact.Presenter {


    private val mModel = MineModel()

    /**
     * Nothing is sent when offline or when no access token is stored.
     */
    override fun checkUserInfo() {
        if (NetworkUtils2.isConnected()){
            SPManager.getAccessToken()?.let {
                mModel.getUserInfo(it)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(Consumer { t ->
                        t.data?.also {
                            SPManager.setCurrentUserInfo(it)
                            view?.showUserInfo(it)
                            // The route lookup runs on every successful response, after the user
                            // is cached and shown.
                            val service = ARouter.getInstance().build("/messagecenter/update").navigation() as MessageCenterService
                            service.updateUser(it)
                        }
                    }, Consumer { LogUtils2.e(it.message) })
            }
        }
    }

    /**
     * Offline calls and responses with null data leave the view unchanged.
     */
    override fun getConcernTotal(uid:Int) {
        if (NetworkUtils2.isConnected()){
            mModel.getConcernTotal(uid).`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    it.data?.also {
                        view?.showUserConcernTotal(it)
                    }
                }, Consumer { LogUtils2.e(it.message) })
        }
    }
}
