/*
 * Wraps the login and password requests: every method builds one LoginApi call from its arguments
 * and passes it through BaseHttpLoader.observeSync. The methods share only the LoginApi instance
 * and need no call order.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.baselib.bean.DoLoginBean
import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.mine.api.LoginApi
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * LoginPresenter's server calls; answers arrive on the main thread, non-zero codes as ApiException.
 */
class LoginModal {

    /**
     * Built from BaseApi on the first request, then reused by every method of this instance.
     */
    private val api: LoginApi by lazy { BaseApi(serviceClass = LoginApi::class.java).apiService }

    fun requestVCodeFromServer(mobile: String): Observable<HttpResponse<Any>> =
            BaseHttpLoader.observeSync(api.sendCode(mobile))

    fun checkVCode(mobile: String, code: String): Observable<HttpResponse<String>> =
            BaseHttpLoader.observeSync(api.checkCode(mobile, code))

    fun doLogin(mobile: String, code: String, vendor: String): Observable<HttpResponse<DoLoginBean>> =
            BaseHttpLoader.observeSync(api.loginByCode(mobile, code, vendor))

    fun doLoginByPwd(mobile: String, pwd: String, vendor: String): Observable<HttpResponse<DoLoginBean>> =
            BaseHttpLoader.observeSync(api.loginByPwd(mobile, pwd, vendor))

    fun doThirdAuth(vendor: String, code: String): Observable<HttpResponse<LetvLoginBean>> =
            BaseHttpLoader.observeSync(api.thirdAuth(vendor, code))

    /**
     * The arguments go to setPwd in this order: new password, mobile, vendor, SMS code, then
     * resetToken.
     */
    fun setNewPwdLogin(newPwd: String, mobile: String, vendor: String, code: String,
                       resetToken: String): Observable<HttpResponse<DoLoginBean>> =
            BaseHttpLoader.observeSync(api.setPwd(newPwd, mobile, vendor, code, resetToken))
}
