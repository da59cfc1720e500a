/*
 * Rewrites each outgoing request by appending the query parameters and setting the headers that
 * subclasses put into the shared maps.
 */
package com.draretec.voice.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common query parameters and headers that subclasses prepare, anew for every request.
 */
abstract class RequestInterceptor : Interceptor {

    val params = HashMap<String, String>()
    val headers = HashMap<String, String>()

    abstract fun prepareCommonParams()

    abstract fun prepareHeaders()

    override fun intercept(chain: Interceptor.Chain): Response {
        // The maps are shared instance state, so clearing, filling and reading them happen under
        // one lock per request.
        val newRequest = synchronized(this) {
            // Clearing first means a value from an earlier request never carries over when a
            // subclass stops adding it.
            params.clear()
            headers.clear()
            prepareCommonParams()
            prepareHeaders()
            val request = chain.request()
            val url = request.url().newBuilder()
            for ((key, value) in params) {
                // Parameters are added to whatever query the request already has.
                url.addQueryParameter(key, value)
            }
            val builder = request.newBuilder().url(url.build())
            for ((key, value) in headers) {
                // header replaces any header of the same name already on the request.
                builder.header(key, value)
            }
            builder.build()
        }
        return chain.proceed(newRequest)
    }
}
