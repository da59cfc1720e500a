/*
 * Wraps Rx streams so that both upstream failures and non-zero API result codes reach subscribers
 * as errors. Each stream first converts upstream throwables through
 * CustomException.handleException. It then checks each emitted HttpResponse: code 0 passes
 * through, and any other code becomes an ApiException, with some codes also showing a toast or
 * ending the local login. Items that are not HttpResponse pass through unchanged. observeSync also
 * subscribes on the io scheduler and delivers on the main thread, while observeThread leaves
 * threading to the caller.
 */
package com.draretec.voice.network.base

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IMService
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.exception.CustomException
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

object BaseHttpLoader {


    fun <T> observeSync(observable: Observable<T>, isShowToast: Boolean = true): Observable<T> {
        // Because onErrorResumeNext sits before flatMap, an ApiException raised by
        // ResponseFunction goes straight to the subscriber and is not passed through
        // handleException.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ErrorResumeFunction(isShowToast))
                .flatMap(ResponseFunction())

    }

    fun <T> observeThread(observable: Observable<T>, isShowToast: Boolean = true): Observable<T> {
        return observable.onErrorResumeNext(ErrorResumeFunction(isShowToast))
                .flatMap(ResponseFunction())

    }


    private class ErrorResumeFunction<T> constructor(var isShowToast: Boolean) : Function<Throwable, ObservableSource<out T>> {
        override fun apply(throwable: Throwable): ObservableSource<out T> {
            LogUtils2.error("ErrorResumeFunction $throwable")
            return Observable.error(CustomException.handleException(throwable, isShowToast))
        }
    }

    private class ResponseFunction<T> : Function<T, ObservableSource<T>> {
        override fun apply(t: T): ObservableSource<T> {
            LogUtils2.debug("ResponseFunction $t")
            var data = t
            if (data is HttpResponse<*>) {
                data.message
            } else {
                return Observable.just<T>(data)
            }
            val isHttpMessageCondition = data is HttpResponse<*>
            var tResult: Observable<T>
            if (isHttpMessageCondition) {
                val response = data as HttpResponse<*>
                val code = response.code
                val message = response.message
                // For example, code 0 emits the response as is. Code 2008 clears the saved token
                // and user, logs out of IM if that service is found, posts LoginChangeEvent(false)
                // and resets the message center user. It then still fails with ApiException(2008,
                // message).
                if (code == 0) {
                    tResult = Observable.just(data)
                } else {
                    when (code) {
                        2040 -> ToastUtils2.showToast("您不能进行该操作")
                        // Login is no longer valid: clear the local session and notify listeners
                        2008, 2009, 2007 -> {
                            SPManager.setAccessToken("")
                            SPManager.removeCurrentUserInfo()
                            // The nullable cast lets the logout be skipped when the route yields
                            // no service.
                            val imService  = ARouter.getInstance().build("/im/app").navigation() as IMService?
                            imService?.logout()
                            LogUtils2.info("ChatRoomFragment","SettingsActivity")
                            EventBus.getDefault().post(LoginChangeEvent(false))
                            val messageCenterService = ARouter.getInstance().build("/messagecenter/update").navigation() as MessageCenterService?
                            messageCenterService?.updateUser(SyUserBean())
                        }
                    }
                    // Every non-zero code ends here, including 2040 and the session codes, so the
                    // subscriber's onError receives both the code and the message.
                    val throwable = ApiException(code, message)
                    LogUtils2.infoTag("okhttp_",throwable.toString())
                    tResult = Observable.error(throwable)
                }
            } else {
                tResult = Observable.just(data)
            }
            return tResult
        }
    }


}
