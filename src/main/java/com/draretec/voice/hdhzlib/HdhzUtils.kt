package com.draretec.voice.hdhzlib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.pelnovik.hezisdk.SdkApi
import com.pelnovik.hezisdk.bean.HzSdkBean
import com.pelnovik.hezisdk.control.HzSDKFloatView
import com.pelnovik.hezisdk.enums.EventType
import com.pelnovik.hezisdk.listener.HzSDKListener
import com.pelnovik.hezisdk.views.HzSDKTriggerView
import com.draretec.voice.baselib.provider.SPManager

object HdhzUtils {

    /**
     * HDHZ SDK Key
     * 生产环境的
     * */
    val HDHZ_APPKEY = "YOUR_HDHZ_APPKEY"

    /**
     * HDHZ SDK secret
     * 生产环境的
     */
    val HDHZ_APPSECRET = "YOUR_HDHZ_APPSECRET"

    /**
     * HDHZ SDK Key DEBUG
     */
    val HDHZ_DEBUG_APPKEY = "YOUR_HDHZ_DEBUG_APPKEY"

    /**
     * Configures the SDK with X5 and its log off and its app key (the secret while the test API is on),
     * inits it, turns off auto launch and calls start last. No base URL is set: the SDK talks to
     * the app's API host (AppConfig.api).
     */
    fun initHdhz(application: Application) {
        Log.e("HdhzUtils", "initHdhz")
        //SDk初始化
        SdkApi.getInstance()
                .setX5Enabled(false)
                .setDebugEnabled(false)
                .setAppKey(if (SPManager.getUseTestApi()) HDHZ_APPSECRET else HDHZ_APPKEY)
                .init(application)
        SdkApi.getInstance()
                .setAutoLaunch(false)
        SdkApi.getInstance()
                .start(application)
    }

    /**
     * fromRoomOperation picks the "checkin" event; otherwise the login event value is used.
     */
    fun goSign(activity: Activity, fromRoomOperation: Boolean = false) {
        Log.e("HdhzUtils", "goSign")
        // The user info may be null, and every use below goes through a safe call.
        val bean = SPManager.getCurrentUserInfo()
        val hzBean = HzSdkBean()
        hzBean.baseUrl = if (fromRoomOperation) "checkin" else EventType.LOGIN.value
        //用户id
        hzBean.channel = bean?.userid.toString()
        //有手机号时用手机号，否则用用户id
        hzBean.sourceTag = if (!TextUtils.isEmpty(bean?.mobile)) bean?.mobile else bean?.userid.toString()
        hzBean.extraValue = ""

        // The bar of the SDK's page: back icon, white bar, black title (H5 reads them through
        // SdkCore's offsetX, offsetY and height). The three per-request flags below are the float's
        // beside, transparent and hidden modes (see TriggerRule).
        hzBean.connectTimeout = R.drawable.hdhz_sy_back
        hzBean.retryTimes = -1
        hzBean.maxRetry = -16777216
        hzBean.isAutoLaunch = true
        hzBean.isDebugMode = true
        hzBean.isEnabled = true
        // Every callback only logs, and both Boolean callbacks always return true.
        hzBean.listener = object : HzSDKListener() {
            override fun requestError(message: String?) {
                Log.e("HdhzUtils", "requestError---" + message)
            }

            override fun dismissWithTrigger(isDismiss: Boolean, triggerView: HzSDKTriggerView?): Boolean {
                Log.e("HdhzUtils", "dismissWithTrigger")
                return true
            }

            override fun onWebViewOpen(context: Context?, url: String?): Boolean {
                Log.e("HdhzUtils", "onWebViewOpen")
                return true
            }

            override fun returnFloatView(floatView: HzSDKFloatView?) {
                Log.e("HdhzUtils", "returnFloatView")
            }

            override fun requestSuccess(message: String?) {
                Log.e("HdhzUtils", "requestSuccess---" + message)
            }

            override fun onWebViewFinish() {
                Log.e("HdhzUtils", "onWebViewFinish")
            }

            override fun onWebViewShareClick(context: Context?, title: String?, content: String?, url: String?, imageUrl: String?, shareUrl: String?) {
                Log.e("HdhzUtils", "onWebViewShareClick")
            }
        }
        //open sdk page
        SdkApi.getInstance().openPage(activity, hzBean)
    }
}
