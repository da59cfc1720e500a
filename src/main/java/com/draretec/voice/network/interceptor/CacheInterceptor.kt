/*
 * Rewrites caching on each request and response so that the OkHttp cache follows the request's own
 * directives. When offline, a request that carries any Cache-Control directives is forced onto the
 * cache. When online, responses are marked as needing revalidation before they can be reused.
 */
package com.draretec.voice.network.interceptor

import com.draretec.voice.baselib.util.NetworkUtils2
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 缓存拦截器
 */

class CacheInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var cacheControl = request.cacheControl().toString()
        // True when the network is down; availability is read again below, so the two checks can
        // disagree if the network changes in between.
        var hasCache = !NetworkUtils2.isNetworkAvailable()
        if(hasCache&& cacheControl.isNotEmpty()){
            //强制使用缓存
            request = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
        }

        // Example: a request with "max-age=60" gets "public, max-age=0" online and keeps
        // "max-age=60" offline, while a request with no directives gets "no-store".
        cacheControl = when {
            cacheControl.isEmpty() -> "no-store"
            cacheControl.contains("no-store") -> "no-store"
            NetworkUtils2.isNetworkAvailable() ->  //如果网络可用，不使用本地缓存
                "public, max-age=0"
            else -> cacheControl
        }
        val response = chain.proceed(request)
        return response.newBuilder()
            .header("Cache-Control", cacheControl) //设置返回头
            .removeHeader("Pragma") //清除头部信息
            .build()
    }

}
