package com.draretec.voice.permission

import android.text.TextUtils
import java.util.ArrayList
import java.util.LinkedList

/**
 * 一次请求权限的结果
 *
 */
class PermissionsReport internal constructor() {
    /**
     * Both lists keep insertion order and accept duplicates; nothing here deduplicates.
     */
    private val grantedPermissionResponses: MutableList<PermissionGranted> = LinkedList()
    private val deniedPermissionResponses: MutableList<PermissionDenied> = LinkedList()

    /**
     * 通过的权限
     * @return a string list of granted permissions
     */
    val grantedPermissionNameList: List<String>
        get() {
            // A fresh copy on each read, so callers changing it do not touch the report.
            val list: MutableList<String> = ArrayList()
            for (grantedResponses in grantedPermissionResponses) {
                list.add(grantedResponses.permissionName)
            }
            return list
        }

    /**
     * 被拒绝的权限
     * @return a string list of denied permissions
     */
    val deniedPermissionNameList: List<String>
        get() {
            val list: MutableList<String> = ArrayList()
            for (deniedResponse in deniedPermissionResponses) {
                list.add(deniedResponse.permissionName)
            }
            return list
        }

    /**
     * 被永久拒绝的权限
     * @return a string list of permanently denied permissions
     */
    val permanentlyDeniedNameList: List<String>
        get() {
            // Subset of deniedPermissionNameList, order preserved.
            val list: MutableList<String> = ArrayList()
            for (deniedResponse in deniedPermissionResponses) {
                if (deniedResponse.isPermanentlyDenied) {
                    list.add(deniedResponse.permissionName)
                }
            }
            return list
        }

    /**
     * 是否有权限被永久拒绝
     *
     * @return wther or not at least one permission is permanently denied
     */
    val isAnyPermissionPermanentlyDenied: Boolean
        get() {
            // Returns on the first permanent denial; false when nothing was denied.
            for (deniedResponse in deniedPermissionResponses) {
                if (deniedResponse.isPermanentlyDenied) {
                    return true
                }
            }
            return false
        }

    /**
     * 获取所有通过的权限响应
     *
     * @return a list of granted permission responses
     */
    fun getGrantedPermissionResponses(): List<PermissionGranted> {
        // Returns the live backing list, not a copy; later add or clear calls show through.
        return grantedPermissionResponses
    }

    /**
     * 获取所有被拒绝的权限响应
     *
     * @return a list of denied permission responses
     */
    fun getDeniedPermissionResponses(): List<PermissionDenied> {
        return deniedPermissionResponses
    }

    /**
     * 获取是否所有权限都已通过
     *
     * @return wether or not all permissions are granted
     */
    fun areAllPermissionsGranted(): Boolean {
        // Only denials count, so an empty report (nothing added) reports true.
        return deniedPermissionResponses.isEmpty()
    }

    /**
     * 判断权限是否被通过
     *
     * @param permission
     * @return wether or not given permission is granted
     */
    fun permissionIsGranted(permission: String): Boolean {
        for (response in grantedPermissionResponses) {
            // Entries with an empty name are skipped, so an empty permission string never matches.
            if (response != null && !TextUtils.isEmpty(response.permissionName)) {
                if (response.permissionName == permission) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断权限是否被永久拒绝
     *
     * @param permission
     * @return wether or not given permission is permanently denied
     */
    fun permissionIsPermanentlyDenied(permission: String): Boolean {
        for (response in deniedPermissionResponses) {
            if (response != null && !TextUtils.isEmpty(response.permissionName)) {
                // A permission that is denied but not permanently returns false here.
                if (response.permissionName == permission && response.isPermanentlyDenied) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 添加一个权限通过的结果
     */
    fun addGrantedPermissionResponse(response: PermissionGranted): Boolean {
        return grantedPermissionResponses.add(response)
    }

    /**
     * 添加一个权限被拒绝的结果
     */
    fun addDeniedPermissionResponse(response: PermissionDenied): Boolean {
        return deniedPermissionResponses.add(response)
    }

    /**
     * 清除
     */
    fun clear() {
        // Empties both lists in place, which also empties lists returned earlier by the getters.
        grantedPermissionResponses.clear()
        deniedPermissionResponses.clear()
    }
}
