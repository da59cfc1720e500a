package com.draretec.voice.analytics.manager

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.umeng.analytics.MobclickAgent

object UmengUtils {

    /**
     * 所有Activity需要在resume和pause中添加对应的代码,才能做页面跳转统计
     */
    fun statisticsOnResume(activity: Activity) {
        // Must pair with statisticsOnPause in the same Activity, or session time is miscounted.
        MobclickAgent.onResume(activity)
    }

    fun statisticsOnPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    /**
     * 页面统计 开始
     */
    fun statisticsOnPageStart(page: String) {
        MobclickAgent.onPageStart(page)
    }

    /**
     * 页面统计 结束
     */
    fun statisticsOnPageEnd(page: String) {
        MobclickAgent.onPageEnd(page)
    }

    /**
     * 页面访问开始
     *
     * @param aClass 类名
     */
    fun startStatistics(aClass: Class<*>) {
        // The page name is the class's full name, so renaming or moving a class splits its page
        // statistics.
        MobclickAgent.onPageStart(aClass.name)
        Log.d("umeng", aClass.name + "开始统计")
    }

    /**
     * 页面访问结束
     *
     * @param aClass 类名
     */
    fun endStatistics(aClass: Class<*>) {
        MobclickAgent.onPageEnd(aClass.name)
        Log.d("umeng", aClass.name + "结束统计")
    }

    /**
     * 统计事件
     *
     * @param context 当前上下文
     * @param eventId 自定义ID 有上限
     * @param label   自定义事件标签
     */
    fun onEvent(context: Context, eventId: String, label: String? = "") {
        // A null or empty label both fall back to the label-free call, so the default "" never
        // sends an empty label.
        if (TextUtils.isEmpty(label)) {
            MobclickAgent.onEvent(context, eventId)
        } else {
            MobclickAgent.onEvent(context, eventId, label)
        }
    }

    /**
     * 统计事件
     *
     * @param context   当前上下文
     * @param eventId   自定义ID 有上限
     * @param map       这里存放<String,String>
     */
    fun onEvent(context: Context?, eventId: String, map: Map<String, String?>) {
        // A null context drops the event silently instead of throwing, so callers may pass a
        // context that has already gone.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, map)
        }
    }

    /**
     * 谨慎使用
     *
     * @param context 当前上下文
     */
    fun onKillProcess(context: Context) {
        // Call just before killing the process so pending statistics are saved first.
        MobclickAgent.onKillProcess(context)
    }

    /**
     * 上报程序中捕获的异常信息
     *
     * @param context   当前上下文
     * @param error     异常信息
     */
    fun reportError(context: Context, error: String) {
        MobclickAgent.reportError(context, error)
    }

    /**
     * 上报程序中捕获的异常信息
     *
     * @param context   当前上下文
     * @param e         异常信息
     */
    fun reportError(context: Context, e: Throwable) {
        MobclickAgent.reportError(context, e)
    }


    /**
     * 统计账号信息
     *
     * @param ID 当前账号的ID
     */
    fun onProfileSignIn(ID: String) {
        MobclickAgent.onProfileSignIn(ID)
    }

    /**
     * 统计账号信息
     *
     * @param provider 账号来源
     * @param ID       当前账号的ID
     */
    fun onProfileSignIn(provider: String?, ID: String) {
        // An empty or null provider is treated as no provider, sending only the account ID.
        if (TextUtils.isEmpty(provider)) {
            MobclickAgent.onProfileSignIn(ID)
        } else {
            MobclickAgent.onProfileSignIn(provider, ID)
        }
    }

    /**
     * 注销
     */
    fun onProfileSignOff() {
        MobclickAgent.onProfileSignOff()
    }
}
