/*
 * Fluent contract for a permission request: pick one or several permissions, attach the matching
 * listener, optionally an error listener, then call start.
 */
package com.draretec.voice.permission

interface LePermissionInterface {

    fun withPermissions(vararg permissions: String): MultiPermissionListener

    fun withPermission(permission: String): SinglePermissionListener

    fun withErrorListener(errorListener: ErrorListener): LePermissionInterface

    fun start()

    interface MultiPermissionListener {
        fun withListener(listener: PermissionsListener): LePermissionInterface
    }

    interface SinglePermissionListener {
        fun withListener(listener: PermissionListener): LePermissionInterface
    }
}
