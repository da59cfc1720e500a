/*
 * Collects app-wide helpers: a newest-first list of IM conversation activities, a foreground check
 * that picks the top activity or falls back to the application context, RecyclerView divider
 * builders and a global fast-click guard. The IM list and lastClickTime are state shared by every
 * caller of this singleton, and isFastDoubleClick is synchronized on it.
 */
package com.draretec.voice.baselib.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import android.support.annotation.DrawableRes
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.widget.DrawableItemDecoration

object CommonUtil {

    /**
     * Supplies the top activity for getTopActivityOrApp; its result may be null, which triggers
     * the fallback there.
     */
    var ACTIVITY_LIFECYCLE: ActivityLifecycleImpl = ActivityLifecycleImpl()

    // IM 会话界面的Activity

    private val imActivities = ArrayList<Activity>()

    fun getIMActivites(): ArrayList<Activity> {
        return imActivities
    }

    fun addIMActivity(activity : Activity) {
        if(!imActivities.contains(activity)) {
            // Inserting at index 0 keeps the newest activity first; an activity already in the
            // list keeps its old position.
            imActivities.add(0, activity)
        }
    }

    fun removeIMActivity(activity: Activity) {
        imActivities.remove(activity)
    }

    fun clearIMActivity() {
        imActivities.clear()
    }

    fun getTopActivityOrApp(): Context{
        // In the background, or when no top activity is known, the application context is
        // returned, so callers must not assume they get an Activity.
        return if (isAppForeground()){
            ACTIVITY_LIFECYCLE.getTopActivity() ?: BaseApplication.AppContext.applicationContext
        }else{
            BaseApplication.AppContext.applicationContext
        }
    }

    fun isAppForeground(): Boolean {
        val am = BaseApplication.AppContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.runningAppProcesses
        if (list == null || list.size == 0) {
            return false
        }
        // Only the first process with foreground importance is checked: if it belongs to another
        // package the result is false, even when a later entry would match.
        for (process in list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return process.processName == BaseApplication.AppContext.packageName
            }
        }
        return false
    }

    /**设置RecyclerView Item 分割线
     * @param drawableId 资源ID
     */
    fun getRecyclerViewDivider(context: Context, @DrawableRes drawableId : Int) : RecyclerView.ItemDecoration {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Replaces the default divider drawable with the given resource.
        dividerItemDecoration.setDrawable(context.resources.getDrawable(drawableId))
        return dividerItemDecoration
    }

    fun getRecyclerViewNoHeaderTailDivider(context: Context, @DrawableRes drawableId : Int) : RecyclerView.ItemDecoration {
        val dividerItemDecoration = DrawableItemDecoration(context, DrawableItemDecoration.HORIZONTAL)
        val drawable = context.resources.getDrawable(drawableId)
        dividerItemDecoration.setDrawable(drawable)
        return dividerItemDecoration
    }


    private var lastClickTime: Long = 0

    /**
     * 是否是快速点击
     * @param lockTime 延时停止时间，单位 毫秒，默认1000毫秒点击锁
     */
    @Synchronized
    fun isFastDoubleClick(lockTime: Long = 1000): Boolean {
        val time = SystemClock.elapsedRealtime()
        val timeD = time - lastClickTime
        // Example with the default lock: an accepted click at 5000 ms and a next click at 5600
        // gives timeD 600, so it counts as fast; a click at 6100 gives 1100 and is accepted.
        if (0 <= timeD && lockTime >= timeD) {
            return true
        }
        // Only accepted clicks move lastClickTime, so repeated fast taps do not extend the lock
        // window.
        lastClickTime = time
        return false
    }
}
