/*
 * Builds the texts shown around runtime permission requests: a rationale naming what the app needs
 * and why, and a list of permissions still missing. Each permission is mapped to a string
 * resource, and unknown permissions map to an empty string. The list versions join several
 * descriptions, while the vararg versions use only the first permission. The output contains font
 * tags and <br/> breaks, so it is meant to be rendered as HTML text.
 */
package com.draretec.voice.permission

import android.content.Context

/**
 * 权限在动态申请时的提示
 */

object HintConfig {

    /**
     * 只返回第一个权限的提示。
     */
    fun getWarn(context: Context, vararg permissions: String): String {
        // An empty vararg has no element 0 and throws ArrayIndexOutOfBoundsException.
        return getWarnByName(context, permissions[0])
    }

    /**
     * 按照"需要获取XXX、XXX权限，用于给你提供安全的服务和便捷的使用。"的格式将权限的相关描述拼接起来。
     */
    fun getWarn(context: Context, permissions: List<String>): String {
        val finalList = StringBuilder()
        finalList.append(context.getString(R.string.base_app_name) + "需要获取")

        for (i in permissions.indices) {
            val string = getWarnByName(context, permissions[i])
            // This is a substring search over the whole text built so far, so coarse and fine
            // location, which share one string, appear once. An unknown permission's empty string
            // is always contained and is therefore skipped.
            if (!finalList.contains(string)) {
                finalList.append(" <font color='#FE944E'> $string </font> ")
                // The separator depends on position, not on whether later entries are skipped. For
                // example, [CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION] appends camera,
                // 、, location, 、, and then skips coarse, leaving a trailing 、.
                if (i < permissions.size - 1) {
                    finalList.append("、")
                }
            }
        }

        // This removes the trailing separator left when the last permissions were skipped, as in
        // the example above, before the closing sentence is added.
        if (finalList.endsWith("、")) {
            finalList.deleteCharAt(finalList.length - 1)
        }

        finalList.append("权限，用于给你提供安全的服务和便捷的使用。")
        return finalList.toString()
    }

    private fun getWarnByName(context: Context, permission: String): String {
        when (permission) {
            // Both location permissions share one description, which is what lets the duplicate
            // check in getWarn merge them.
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION -> return context.getString(R.string.rp_permission_warn_access_fine_location)
            android.Manifest.permission.READ_PHONE_STATE -> return context.getString(R.string.rp_permission_warn_read_phone)
            android.Manifest.permission.CAMERA -> return context.getString(R.string.rp_permission_warn_camera)
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> return context.getString(R.string.rp_permission_warn_external_storage)
            android.Manifest.permission.RECORD_AUDIO -> return context.getString(R.string.rp_permission_warn_record_audio)
            android.Manifest.permission.READ_CONTACTS -> return context.getString(R.string.rp_permission_warn_read_contacts)
            else -> return ""
        }
    }

    fun getNoPermission(context: Context, vararg permissions: String): String {
        val finalList = StringBuilder()
        finalList.append(context.getString(R.string.base_app_name) + "需要申请以下权限: <br/>")
        // Only permissions[0] is shown, and an empty vararg throws here as well.
        finalList.append(" <font color='#FE944E'> " + getNoPermissionByName(context, permissions[0]) + " </font> <br/>")
        return finalList.toString()
    }

    fun getNoPermission(context: Context, permissions: List<String>): String {
        val finalList = StringBuilder()
        finalList.append(context.getString(R.string.base_app_name) + "需要申请以下权限: <br/>")

        for (i in permissions.indices) {
            // Unlike getWarn, this neither filters duplicates nor skips unknown permissions, so an
            // unmatched permission still produces an empty highlighted line.
            finalList.append(" <font color='#FE944E'> " + getNoPermissionByName(context, permissions[i]) + " </font> <br/>")
        }

        return finalList.toString()
    }

    private fun getNoPermissionByName(context: Context, permission: String): String {
        when (permission) {
            // Only fine location is mapped here, so ACCESS_COARSE_LOCATION falls through to the
            // empty default.
            android.Manifest.permission.ACCESS_FINE_LOCATION -> return context.getString(R.string.rp_no_permission_access_fine_location)
            android.Manifest.permission.READ_PHONE_STATE -> return context.getString(R.string.rp_no_permission_read_phone)
            android.Manifest.permission.CAMERA -> return context.getString(R.string.rp_no_permission_camera)
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> return context.getString(R.string.rp_no_permission_external_storage)
            android.Manifest.permission.RECORD_AUDIO -> return context.getString(R.string.rp_no_permission_record_audio)
            android.Manifest.permission.READ_CONTACTS -> return context.getString(R.string.rp_no_permission_read_contacts)
            else -> return ""
        }
    }
}
