/*
 * Reads connectivity from the application context's ConnectivityManager, so callers need no
 * Context; checkNetwork also shows a no-network toast.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.net.ConnectivityManager
import com.draretec.voice.baselib.BaseApplication

object NetworkUtils2 {

    fun isNetworkAvailable(): Boolean {
        val manager = BaseApplication.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which the == true comparison turns into false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    fun isConnected(): Boolean = isNetworkAvailable()

    /** Whether there is a network; without one the user is told so. */
    fun checkNetwork(): Boolean {
        val available = isNetworkAvailable()
        if (!available) ToastUtils2.showToast(BaseApplication.INSTANCE.getString(com.draretec.voice.baselib.R.string.netError_noNet))
        return available
    }
}
