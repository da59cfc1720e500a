package com.draretec.voice.permission

/**
 * 被请求的权限，包装权限名
 */
class PermissionWrapper(val permissionName: String)
