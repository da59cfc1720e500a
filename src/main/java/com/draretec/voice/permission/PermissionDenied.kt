/*
 * Records that a requested permission was refused, keeping it as a PermissionWrapper and noting
 * whether the refusal is permanent; from builds one straight from a permission string.
 */
package com.draretec.voice.permission

/**
 * 表示权限请求被拒绝的类
 *
 */
class PermissionDenied {
    val requestedPermission: PermissionWrapper
    val isPermanentlyDenied: Boolean

    /**
     * Internal, so code outside this module builds instances only through from.
     */
    internal constructor(requestedPermission: PermissionWrapper, isPermanentlyDenied: Boolean) {
        this.requestedPermission = requestedPermission
        this.isPermanentlyDenied = isPermanentlyDenied
    }

    val permissionName: String
        get() {
            return requestedPermission.permissionName
        }

    companion object {
        @JvmStatic
        fun from(permission: String, permanentlyDenied: Boolean): PermissionDenied =
            PermissionDenied(PermissionWrapper(permission), permanentlyDenied)
    }
}
