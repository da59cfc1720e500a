/*
 * Adapts RxPermissions to the LePermissionInterface fluent builder. A caller picks one permission
 * with withPermission or several with withPermissions, then registers the matching listener and
 * optionally an error listener, and then calls start. start subscribes on the main thread to the
 * stream of per-permission results. Results are buffered in fields as they arrive and reported to
 * listeners only when the stream completes. start throws if neither withPermission nor
 * withPermissions ran first, because it dereferences observable with !!.
 */
package com.draretec.voice.permission

import android.support.v4.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * ### rxpermission框架权限
 */
class RxPermissionImpl(
        activity: FragmentActivity
) : LePermissionInterface, LePermissionInterface.SinglePermissionListener, LePermissionInterface.MultiPermissionListener {

    private val rxPermissions = RxPermissions(activity)

    /**
     * Request stream built by withPermission or withPermissions and consumed by start.
     */
    private var observable: Observable<Permission>? = null

    /**
     * Selects the branch taken in both handlePermission and onComplete.
     */
    private var singlePermission: Boolean = false

    private var permissionsReport: PermissionsReport? = null

    /**
     * Latest emission in single mode, read by onComplete.
     */
    private var singlePermissionResult: Permission? = null

    private var errorListener: ErrorListener? = null

    private var permissionListener: PermissionListener? = null

    private var permissionsListener: PermissionsListener? = null

    override fun withErrorListener(errorListener: ErrorListener): LePermissionInterface {
        this.errorListener = errorListener
        return this
    }

    override fun start() {
        observable!!.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Permission> {

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Permission) {
                handlePermission(t)
            }

            // For example, a denied permission whose rationale flag is true is recorded as
            // PermissionDenied with false. A denied permission whose rationale flag is false is
            // recorded with true.
            fun handlePermission(permission: Permission) {
                if (singlePermission) {
                    singlePermissionResult = permission
                } else {
                    if (permissionsReport == null) {
                        permissionsReport = PermissionsReport()
                    }
                    if (permission.granted) {
                        permissionsReport!!.addGrantedPermissionResponse(PermissionGranted.from(permission.name))
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        permissionsReport!!.addDeniedPermissionResponse(PermissionDenied.from(permission.name, false))
                    } else {
                        permissionsReport!!.addDeniedPermissionResponse(PermissionDenied.from(permission.name, true))
                    }
                }
            }

            // Only a fixed message reaches the listener, and the throwable is dropped. By the
            // RxJava contract, onComplete does not follow onError, so no result listener fires.
            override fun onError(e: Throwable) {
                if (errorListener != null) {
                    errorListener!!.onError("申请权限出错")
                }
            }

            override fun onComplete() {
                // Single mode notifies only if a PermissionListener was registered.
                if (singlePermission) {
                    if (null != permissionListener) {
                        if (singlePermissionResult!!.granted) {
                            permissionListener!!.onPermissionGranted(PermissionGranted(PermissionWrapper(singlePermissionResult!!.name)))
                        } else if (singlePermissionResult!!.shouldShowRequestPermissionRationale) {
                            permissionListener!!.onPermissionDenied(PermissionDenied(PermissionWrapper(singlePermissionResult!!.name), false))
                        } else {
                            permissionListener!!.onPermissionDenied(PermissionDenied(PermissionWrapper(singlePermissionResult!!.name), true))
                        }
                    }
                } else if (null != permissionsListener && null != permissionsReport) {
                    // Multi mode needs both a listener and a report before it reports.
                    permissionsListener!!.onPermissionsChecked(permissionsReport!!)
                }
            }
        })
    }

    override fun withPermission(permission: String): LePermissionInterface.SinglePermissionListener {
        singlePermission = true
        // Returning the single-listener view steers the caller toward
        // withListener(PermissionListener).
        observable = rxPermissions.requestEach(permission)
        return this
    }

    override fun withPermissions(vararg permissions: String): LePermissionInterface.MultiPermissionListener {
        singlePermission = false
        // A fresh report keeps results from an earlier request out of this one.
        permissionsReport = PermissionsReport()
        observable = rxPermissions.requestEach(*permissions)
        return this
    }

    /**
     * The overloads differ only by listener type. Each one stores its listener for onComplete.
     */
    override fun withListener(listener: PermissionsListener): LePermissionInterface {
        permissionsListener = listener
        return this
    }

    override fun withListener(listener: PermissionListener): LePermissionInterface {
        permissionListener = listener
        return this
    }
}
