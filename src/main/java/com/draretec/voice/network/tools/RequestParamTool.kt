/*
 * An OkHttp interceptor that adds the current token to outgoing requests. On each call it first
 * writes AppConfig.token into a map held in an instance field. GET requests then get the map
 * appended as query parameters. POST requests with a FormBody are rebuilt with the old fields
 * first and the map entries after them. Every other request, including POSTs with a non-form body,
 * is rebuilt with its original method and body and forwarded unchanged.
 */
package com.draretec.voice.network.tools

import com.le.a.config.AppConfig
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 公共参数拦截器
 */
class RequestParamTool : Interceptor {
    /**
     * Only the "token" key is ever written, so after a refresh the map holds exactly one entry.
     */
    private val params: HashMap<String, String> = HashMap()

    /**
     * 刷新公共参数，比如token
     */
    private fun refreshRequestParam() {
        // This runs on every intercept, so a token changed since the last request is picked up.
        // Overwriting the same key keeps the map at one entry.
        params["token"] = AppConfig.token
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //1.更新公共参数
        refreshRequestParam()

        val request = chain.request()
        val requestBuilder = request.newBuilder()
        //2.往FormBody或者Url添加参数
        //get请求,往url添加请求参数
        if (params.size > 0 && "GET" == request.method()) {
            val httpUrlBuilder = request.url().newBuilder()
            if (params.size > 0) {
                params.run {
                    for (key in keys) {
                        // addQueryParameter appends rather than replaces, so a URL like ?a=1
                        // becomes ?a=1&token=… even if it already had a token.
                        httpUrlBuilder.addQueryParameter(key, get(key))
                    }
                }
            }
            val newRequest = requestBuilder.url(httpUrlBuilder.build()).build()
            return chain.proceed(newRequest)
        }
        //Post请求,往Formbody里添加参数
        else if (params.size > 0 && "POST" == request.method() && request.body() is FormBody) {
            val formBuilder = FormBody.Builder()
            if (request.body() is FormBody && params.size > 0) {
                //保留原有的表单参数
                val oldFormBody = request.body() as FormBody
                for (i in 0 until oldFormBody.size()) {
                    // addEncoded copies the old pairs without encoding them again, while add below
                    // encodes the new value, so each value is escaped exactly once.
                    formBuilder.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i))
                }
                params.run {
                    for (key in keys) {
                        // A null lookup is sent as an empty field value.
                        formBuilder.add(key, get(key) ?: "")
                    }
                }
            }
            val newRequest = requestBuilder.method(request.method(), formBuilder.build()).build()
            return chain.proceed(newRequest)
        }
        val newRequest = requestBuilder.method(request.method(), request.body()).build()
        return chain.proceed(newRequest)
    }
}
