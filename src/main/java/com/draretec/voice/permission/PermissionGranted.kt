/*
 * Records that a requested permission was granted, keeping it as a PermissionWrapper whose name
 * permissionName reads back; from builds one from a plain string.
 */
package com.draretec.voice.permission

/**
 * 表示权限通过的类
 */
class PermissionGranted {
    val requestedPermission: PermissionWrapper

    constructor(requestedPermission: PermissionWrapper) {
        this.requestedPermission = requestedPermission
    }

    val permissionName: String
        get() {
            return requestedPermission.permissionName
        }

    companion object {
        @JvmStatic
        fun from(permission: String): PermissionGranted =
            PermissionGranted(PermissionWrapper(permission))
    }
}
