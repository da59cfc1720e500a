/*
 * Callback that receives the PermissionsReport collecting the granted and denied results of a
 * request.
 */
package com.draretec.voice.permission

interface PermissionsListener {
    fun onPermissionsChecked(report: PermissionsReport)
}
