/*
 * Drives the splash steps for a SplashContact.View. loadLaunchInfo fetches the splash ad,
 * requestPermissions gates on the privacy dialog and then asks for phone-state and storage
 * permission, startAppFlow refreshes the stored profile, and skipSplash routes onward. skipSplash
 * reads the access token at the moment it runs, so a session cleared by startAppFlow's check
 * before then leads to sign-in.
 */
package com.draretec.voice.client.presenter

import android.Manifest
import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.UserPrivacyAgreementDialog
import com.draretec.voice.client.api.impl.AppApiServiceImpl
import com.draretec.voice.client.contact.SplashContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.permission.LePermission
import com.draretec.voice.permission.PermissionsListener
import com.draretec.voice.permission.PermissionsReport

/**
 * The launch: launch info, privacy consent and permissions, the session check, and the way on to
 * the main screen (signed in) or to sign-in.
 */
class SplashPresenter : BasePresenter<SplashContact.View>() {

    /**
     * Set by the first skipSplash call, so later calls, whatever triggers them, navigate no second
     * time.
     */
    private var skipped = false

    fun loadLaunchInfo() {
        // A failed request or an answer without data leaves the view untouched; errors are only
        // logged.
        BaseHttpLoader.observeSync(AppApiServiceImpl.getLaunchView(), false)
                .subscribe({ response ->
                    response.data?.let { view?.setLuanchView(it) }
                }, { LogUtils2.e(it) })
    }

    /**
     * The privacy agreement comes first while it was never accepted; then the permissions are
     * asked, the view hears whether all were granted, and onDone runs.
     */
    fun requestPermissions(activity: FragmentActivity, onDone: () -> Unit) {
        // Wrapped in a lambda so the same permission request can run straight away or from the
        // dialog's onAgree.
        val ask = {
            LePermission.with(activity)
                    .withPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionsListener {
                        override fun onPermissionsChecked(report: PermissionsReport) {
                            // The view hears the outcome even when a permission was refused, and
                            // onDone runs in both cases, so a denial never stops the flow.
                            view?.onPermissionGranted(report.areAllPermissionsGranted())
                            onDone()
                        }
                    }).start()
        }
        if (SPManager.getIsAgreePrivacy()) {
            ask()
        } else {
            // Only onAgree continues; if the dialog closes any other way, neither the permissions
            // nor onDone run.
            UserPrivacyAgreementDialog(activity).setCallback(object : UserPrivacyAgreementDialog.Callback {
                override fun onAgree() {
                    ask()
                }
            }).show()
        }
    }

    /**
     * With a stored session the user's profile is fetched again: a session the server no longer
     * accepts is cleared (BaseHttpLoader), so the way on leads to sign-in.
     */
    fun startAppFlow() {
        // Without an access token there is no session to check, so nothing is fetched.
        if (SPManager.getAccessToken().isEmpty()) return
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo(), false)
                .subscribe({ response ->
                    response.data?.let { SPManager.setCurrentUserInfo(it) }
                }, { LogUtils2.e(it) })
    }

    /**
     * Leaves the splash once: to the main screen when signed in, else to sign-in.
     */
    fun skipSplash() {
        if (skipped) return
        skipped = true
        val activity = view?.getActivity() ?: return
        // runOnUiThread lets skipSplash be called from any thread, while navigation and finish()
        // run on the main thread.
        activity.runOnUiThread {
            // The route depends on the token at this moment: an empty token gives
            // "/mine/LoginActivity", and any other token gives "/app/MainActivity".
            val path = if (SPManager.getAccessToken().isEmpty()) "/mine/LoginActivity" else "/app/MainActivity"
            ARouter.getInstance().build(path).navigation(activity)
            // finish() removes the splash, so Back from the next screen does not return to it.
            activity.finish()
        }
    }
}
