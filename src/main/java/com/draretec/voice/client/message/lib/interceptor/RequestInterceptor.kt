package com.draretec.voice.client.message.lib.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the query parameters and headers that subclasses prepare to each request (for the
 * websocket, its handshake); they are prepared anew every time.
 */
abstract class RequestInterceptor : Interceptor {

    private val commonParams = HashMap<String, String>()
    private val headers = HashMap<String, String>()

    fun getCommonParams(): MutableMap<String, String> = commonParams

    fun getHeaders(): MutableMap<String, String> = headers

    abstract fun prepareCommonParams()

    abstract fun prepareHeaders()

    override fun intercept(chain: Interceptor.Chain): Response {
        commonParams.clear()
        headers.clear()
        prepareCommonParams()
        prepareHeaders()
        val request = chain.request()
        val url = request.url().newBuilder()
        for ((key, value) in commonParams) {
            url.addQueryParameter(key, value)
        }
        val builder = request.newBuilder().url(url.build())
        for ((key, value) in headers) {
            builder.header(key, value)
        }
        return chain.proceed(builder.build())
    }
}
