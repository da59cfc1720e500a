/*
 * Holds the shared UserApi service, built once on first access through BaseApi with the default
 * host.
 */
package com.draretec.voice.network.service

import com.draretec.voice.network.base.BaseApi

/**
 * The app's API services on AppConfig's host.
 */
object ApiEndpoints {

    val UserApi: UserApi by lazy { BaseApi(serviceClass = com.draretec.voice.network.service.UserApi::class.java).apiService }

    /**
     * Returns the same instance as UserApi; the JvmName gives Java callers a plain userApi()
     * getter.
     */
    val userApi: UserApi
        @JvmName("userApi") get() = UserApi
}
