/*
 * Builds a Retrofit service of type S on the given base URL. Every instance shares a single
 * OkHttpClient from the companion object, so all services use the same timeouts, disk cache and
 * interceptors. Gson converts bodies and the RxJava2 adapter turns calls into observables. The
 * service is built on first access to apiService.
 */
package com.draretec.voice.network.base

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.network.interceptor.CacheInterceptor
import com.draretec.voice.network.interceptor.CommonRequestInterceptor
import com.draretec.voice.network.interceptor.LogInterceptor
import com.le.a.config.AppConfig
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A Retrofit service on baseUrl (AppConfig's API host unless given), with the common parameters,
 * logging and the offline cache.
 */
open class BaseApi<S>(baseUrl: String = AppConfig.api, serviceClass: Class<S>) {

    /**
     * Built lazily and once per BaseApi instance, so a service costs nothing until first used.
     */
    val apiService: S by lazy {
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(serviceClass)
    }

    companion object {
        /**
         * Built on first use by any BaseApi and then shared by all of them;
         * BaseApplication.INSTANCE must be set by then because the cache folder comes from it.
         */
        private val client: OkHttpClient by lazy {
            // Connect times out after 15 s and reading after 20 s. The cache keeps up to 10 MiB in
            // the app cache's "http" folder. The interceptors run in the order added, so the
            // common request changes come before logging and caching.
            OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(Cache(File(BaseApplication.INSTANCE.cacheDir, "http"), 10L * 1024 * 1024))
                    .addInterceptor(CommonRequestInterceptor())
                    .addInterceptor(LogInterceptor())
                    .addInterceptor(CacheInterceptor())
                    .build()
        }
    }
}
