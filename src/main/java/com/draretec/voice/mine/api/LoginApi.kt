/*
 * Declares the Retrofit endpoints of the sign-in flow; each one is a form POST answered as an
 * RxJava Observable of HttpResponse. sendCode asks for a code, which then either signs the user in
 * through loginByCode or, through checkCode, yields the reset token. setPwd needs that token
 * together with the same mobile and code.
 */
package com.draretec.voice.mine.api

import com.draretec.voice.baselib.bean.DoLoginBean
import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The user centre's sign-in calls. Mobile numbers are sent encrypted (CryptoUtils).
 */
interface LoginApi {

    /**
     * Asks the server for a verification code for the mobile; the answer's data is untyped and
     * carries nothing the caller needs.
     */
    @FormUrlEncoded
    @POST("/ucenter/login/sendcode")
    fun sendCode(@Field("mobile") mobile: String): Observable<HttpResponse<Any>>

    /** Checks a code for a password reset; data is the reset token. */
    @FormUrlEncoded
    @POST("/ucenter/login/checkcode")
    fun checkCode(@Field("mobile") mobile: String, @Field("code") code: String): Observable<HttpResponse<String>>

    /**
     * Signs in with the mobile and the code; on success, the data is a DoLoginBean.
     */
    @FormUrlEncoded
    @POST("/ucenter/login/code")
    fun loginByCode(@Field("mobile") mobile: String, @Field("code") code: String,
                    @Field("vendor") vendor: String): Observable<HttpResponse<DoLoginBean>>

    @FormUrlEncoded
    @POST("/ucenter/login/pwd")
    fun loginByPwd(@Field("mobile") mobile: String, @Field("pwd") pwd: String,
                   @Field("vendor") vendor: String): Observable<HttpResponse<DoLoginBean>>

    /**
     * Exchanges a third-party code for a LetvLoginBean; unlike the other sign-ins, it sends no
     * mobile.
     */
    @FormUrlEncoded
    @POST("/ucenter/login/third")
    fun thirdAuth(@Field("vendor") vendor: String, @Field("code") code: String): Observable<HttpResponse<LetvLoginBean>>

    /**
     * newPwd goes out in the form field named pwd, and resetToken is the data that checkCode
     * returned.
     */
    @FormUrlEncoded
    @POST("/ucenter/login/setpwd")
    fun setPwd(@Field("pwd") newPwd: String, @Field("mobile") mobile: String, @Field("vendor") vendor: String,
               @Field("code") code: String, @Field("reset_token") resetToken: String): Observable<HttpResponse<DoLoginBean>>
}
