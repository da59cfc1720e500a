/*
 * Tracks the last resumed activity through the lifecycle callbacks; only resume and destroy do
 * anything.
 */
package com.draretec.voice.baselib.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity that was resumed last, for code that needs a window to show on.
 */
class ActivityLifecycleImpl : Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so that a finished activity can still be garbage collected, after which
     * getTopActivity returns null.
     */
    private var topActivity: WeakReference<Activity>? = null

    fun getTopActivity(): Activity? = topActivity?.get()

    override fun onActivityResumed(activity: Activity) {
        topActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the one held, so destroying an older activity
        // in the back stack keeps the current top.
        if (topActivity?.get() === activity) topActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
