/*
 * Builds a Scarlet WebSocket client for one URL and service interface and exposes it to subclasses
 * as apiService. The socket follows the app-foreground lifecycle combined with
 * LoginChangeLifecycle. Traffic passes through the OkHttp interceptors, and streams are adapted to
 * RxJava2.
 */
package com.draretec.voice.client.message.lib.api

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.client.message.lib.interceptor.CommonRequestInterceptor
import com.draretec.voice.client.message.lib.lifecycle.LoginChangeLifecycle
import com.draretec.voice.network.interceptor.LogInterceptor
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import okhttp3.OkHttpClient

open class BaseApi<T>(url: String, clazz: Class<T>) {

    /**
     * Created once per instance at construction, together with its own OkHttpClient.
     */
    protected val apiService: T = run {
        val okHttpClient = OkHttpClient.Builder().apply {
            addInterceptor(CommonRequestInterceptor())
            // Application interceptors run in the order added, so LogInterceptor sees the request
            // after CommonRequestInterceptor.
            addInterceptor(LogInterceptor())
        }.build()
        Scarlet.Builder().run {
            lifecycle(AndroidLifecycle
                    .ofApplicationForeground(BaseApplication.INSTANCE)
                    .combineWith(LoginChangeLifecycle())
            )
            webSocketFactory(okHttpClient.newWebSocketFactory(url))
            // Lets service methods return RxJava2 types such as Flowable.
            addStreamAdapterFactory(RxJava2StreamAdapterFactory())
        }.build().create(clazz)
    }

}
