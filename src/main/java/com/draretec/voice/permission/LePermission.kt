/*
 * Offers a chainable permission API created through with(activity), passing work to an
 * RxPermissionImpl bound to that activity and returning itself from each step. withPermission or
 * withPermissions stores the stage object the delegate returns, and the matching withListener
 * overload then calls through that stored stage. Calling withListener before the corresponding
 * with-permission step fails on the null field with a NullPointerException.
 */
package com.draretec.voice.permission

import android.support.v4.app.FragmentActivity

/**
 *  Using this class, you can ask or check permission
 */
class LePermission private constructor(activity: FragmentActivity) : LePermissionInterface,
        LePermissionInterface.MultiPermissionListener, LePermissionInterface.SinglePermissionListener {
    private val delegate: LePermissionInterface

    init {
        this.delegate = RxPermissionImpl(activity)
    }

    override fun withErrorListener(errorListener: ErrorListener): LePermissionInterface {
        delegate.withErrorListener(errorListener)
        return this
    }

    override fun start() {
        delegate.start()
    }

    override fun withPermission(permission: String): LePermissionInterface.SinglePermissionListener {
        // This is stored so that the later withListener(PermissionListener) reaches the delegate's
        // single-permission stage instead of this wrapper.
        singlePermissionListener = delegate.withPermission(permission)
        return this
    }


    override fun withPermissions(vararg permissions: String): LePermissionInterface.MultiPermissionListener {
        multiPermissionListener = delegate.withPermissions(*permissions)
        return this
    }

    private var singlePermissionListener: LePermissionInterface.SinglePermissionListener? = null
    private var multiPermissionListener: LePermissionInterface.MultiPermissionListener? = null

    override fun withListener(listener: PermissionsListener): LePermissionInterface {
        // This needs withPermissions to have run first on this instance; otherwise the !! throws.
        multiPermissionListener!!.withListener(listener)
        return this
    }

    override fun withListener(listener: PermissionListener): LePermissionInterface {
        singlePermissionListener!!.withListener(listener)
        return this
    }

    companion object {
        /**
         * Each call creates a new wrapper and delegate, so separate request chains do not share
         * stored stages or listeners.
         */
        fun with(activity: FragmentActivity): LePermissionInterface {
            return LePermission(activity)
        }
    }
}
