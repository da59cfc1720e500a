/*
 * Sends each dress-prop request through one helper, call, which wraps it in
 * BaseHttpLoader.observeSync, ties it to the view's lifecycle and turns its errors into a view
 * callback or a toast. Page loads show loading first and content on success; buy, give, wear and
 * take-off results go to their own view callbacks, and toggleUse rereads the profile into
 * SPManager.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.exception.CustomException
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import com.draretec.voice.voice.lib.ui.contact.MyDressFragmentContact
import io.reactivex.Observable

/**
 * One page of dress props (MyDressPropFragment). Answers arrive on the main thread; a non-zero
 * code arrives as ApiException: 4003 means the coins are not enough.
 */
class MyDressFragmentPresenter : BasePresenter<MyDressFragmentContact.View>(), MyDressFragmentContact.Presenter {

    /**
     * onData gets each emitted item; errors are logged and never reach onData.
     */
    private fun <T> call(observable: Observable<T>, onData: (T) -> Unit) {
        // Without an attached view the request is not started at all.
        val v = view ?: return
        BaseHttpLoader.observeSync(observable)
            .`as`(v.bindAutoDispose<T>())
            .subscribe({ onData(it) }, { e ->
                LogUtils2.e(e)
                // Checked in order: the balance code 4003 first, then the network error code; any
                // other error, ApiException or not, shows its message as a toast.
                when {
                    e is ApiException && e.code == ERROR_NOT_BALANCE -> view?.showNotBalance()
                    e is ApiException && e.code == CustomException.NETWORK_ERROR -> view?.errorNoNet()
                    else -> ToastUtils2.showToast(e.message)
                }
            })
    }

    override fun loadDressList(categoryId: Int) {
        view?.loading()
        call(MineServiceImpl.getPropList(categoryId)) { response ->
            view?.showContent()
            // A reply with null data still shows content but leaves the list unchanged.
            response.data?.let { view?.showPropList(it) }
        }
    }

    override fun loadMyProp(categoryId: Int) = call(MineServiceImpl.getMyProp(categoryId)) { response ->
        response.data?.let { view?.showMyProp(it) }
    }

    override fun buyDressProp(propid: Int, price: Int, duration: Int) =
        call(MineServiceImpl.doPropBuy(propid, price, duration)) { response ->
            response.data?.let { view?.showPropBuy(it) }
        }

    override fun giveDressProp(propid: Int, price: Int, duration: Int, receiveUid: Int) =
        call(MineServiceImpl.doGivePropBuy(propid, price, duration, receiveUid)) { response ->
            response.data?.let { view?.showPropGiveBuy(it, receiveUid) }
        }

    /**
     * The four wear and take-off calls ignore the reply body; success alone triggers
     * showSetUserProp.
     */
    override fun useHeadDress(propid: Int) = call(MineServiceImpl.setUserPropAvatarbox(propid)) { view?.showSetUserProp() }

    override fun cancelHeadDress() = call(MineServiceImpl.setUserPropAvatarboxCancel()) { view?.showSetUserProp() }

    override fun useCarDress(propid: Int) = call(MineServiceImpl.setUserPropvhicle(propid)) { view?.showSetUserProp() }

    override fun cancelCarDress() = call(MineServiceImpl.setUserPropvhicleCancel()) { view?.showSetUserProp() }

    /** After wearing or taking off: the profile (avatarbox, vehicle) is read again and cached. */
    override fun toggleUse() = call(ApiEndpoints.UserApi.getUserInfo()) { response ->
        response.data?.let {
            // Cached before the view is told, so screens that read SPManager afterwards see the
            // new avatarbox and vehicle.
            SPManager.setCurrentUserInfo(it)
            view?.showUserInfo(it)
        }
    }

    companion object {
        /**
         * Compared with ApiException.code in call.
         */
        const val ERROR_NOT_BALANCE = 4003
    }
}
