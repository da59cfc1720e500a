/*
 * Callback pair that receives either a granted or a denied result for one permission.
 */
package com.draretec.voice.permission

interface PermissionListener {
    fun onPermissionGranted(response: PermissionGranted)
    fun onPermissionDenied(response: PermissionDenied)
}
