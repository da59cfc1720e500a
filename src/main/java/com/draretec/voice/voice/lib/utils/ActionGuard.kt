/*
 * Holds checks that callers run before user actions. It checks the runtime permissions, asks the
 * user to complete their profile, debounces taps and checks sign-in. checkAction and isActive
 * share lastActionTime, which only checkAction moves, so isActive reports the debounce window
 * without using it up.
 */
package com.draretec.voice.voice.lib.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper

/**
 * Checks before actions: the runtime permissions the app needs, and the profile a user completes.
 */
object ActionGuard {

    /**
     * The permissions checked by isRunTimePermissionsRequired, against the application context.
     */
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * True while one of the permissions the app needs has not been granted yet.
     */
    fun isRunTimePermissionsRequired(): Boolean {
        // Stops at the first permission that is not granted.
        return REQUIRED_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(BaseApplication.INSTANCE, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Asks the user to complete the profile, then opens the edit screen.
     */
    fun showDialog(context: Context?) {
        // A null context does nothing, and no dialog is shown.
        context ?: return
        AlertDialog.Builder(context)
                .setMessage("请先完善个人资料")
                .setNegativeButton("取消", null)
                .setPositiveButton("去完善") { _, _ -> RouterHelper.navigate("/mine/EditInfoActivity") }
                .show()
    }

    /**
     * The elapsedRealtime of the last tap let through. It starts at 0, so the first tap passes
     * once the clock reads 500 ms or more.
     */
    private var lastActionTime = 0L

    /**
     * True for a tap that comes within 500 ms of the last one let through (a double tap), which the
     * caller then ignores.
     */
    fun checkAction(): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        // Refused taps leave the time unchanged, so the window runs from the last tap let through.
        // For example, taps at 1000, 1300 and 1600 ms pass, refuse (300 < 500) and pass (600).
        if (now - lastActionTime < 500) return true
        lastActionTime = now
        return false
    }

    /**
     * With no session, opens sign-in (the /voice/needlogin/init provider) and answers true: the
     * caller stops there.
     */
    fun goLoginIfNeeded(): Boolean {
        // When the route does not give a NeedLoginService, service is null.
        val service = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/voice/needlogin/init")
                .navigation() as? com.draretec.voice.baselib.provider.route.NeedLoginService
        // Without the service, the answer falls back to whether the saved access token is empty,
        // and no sign-in screen opens.
        return service?.needLogin(null) ?: com.draretec.voice.baselib.provider.SPManager.getAccessToken().isEmpty()
    }

    /** Whether a tap was let through within the last 500 ms (checkAction would now refuse one). */
    fun isActive(): Boolean {
        // Reads the window without updating lastActionTime.
        return android.os.SystemClock.elapsedRealtime() - lastActionTime < 500
    }

    /** Whether someone is signed in (an access token is saved). */
    fun isLogin(): Boolean = com.draretec.voice.baselib.provider.SPManager.getAccessToken().isNotEmpty()
}
