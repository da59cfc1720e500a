/*
 * Supplies the shared query parameters and the User-Agent header by filling the params and headers
 * maps that the RequestInterceptor base class provides.
 */
package com.draretec.voice.network.interceptor

import com.le.a.config.AppConfig
import com.draretec.voice.baselib.provider.SPManager

/**
 * 公共参数和公共请求头 拦截器
 */

class CommonRequestInterceptor : RequestInterceptor() {

    //设备标识，首次使用时读取
    private var mDid: String? = null

    /**
     * 预置公共请求参数
     */
    override fun prepareCommonParams() {
        params["pcode"] = AppConfig.getChannelCode()
        params["version"] = AppConfig.getVersionName()
        params["accesstoken"] = SPManager.getAccessToken()
        // The device id is read once per instance unless that read returned null; an empty value
        // is kept, but "did" is then left out of the parameters.
        if (mDid == null) {
            mDid = SPManager.getThirdDeviceInfo()
        }
        if (!mDid.isNullOrEmpty()) {
            params["did"] = mDid!!
        }
    }

    /**
     * 预置公共请求头
     */
    override fun prepareHeaders() {
        headers["User-Agent"] = AppConfig.getUa()
    }


}
