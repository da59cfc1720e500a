/*
 * Wraps the fluent LePermission request in one-call helpers for camera plus storage, storage
 * alone, and audio. Each helper builds a request for its permissions, attaches a
 * PermissionsListener, and calls start. The listener then either runs the success callback or
 * shows a toast. The camera and storage helpers also always open the app detail screen, while the
 * audio helper does so only when asked. The camera helper also needs a probe to pass, which below
 * API 23 tries to open a back-facing camera, so a granted report alone is not enough there.
 */
package com.draretec.voice.permission

import android.Manifest
import android.hardware.Camera
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.LogUtils2

object LePermissionUtilsSimple {
    fun checkCameraPermission(activity: FragmentActivity,
                              success: () -> Unit) {
        // withListener returns the LePermissionInterface, which is what lets start() be chained at
        // the end of each helper.
        LePermission.with(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(object : PermissionsListener {
                    override fun onPermissionsChecked(report: PermissionsReport) {
                        LogUtils2.log("onPermissionsChecked $report ")
                        // Below API 23 a failed back-camera open also counts as denied.
                        if (report.areAllPermissionsGranted() && isReallyPermittedUnderMashMellow()) {
                            success()
                        }else{
                            // Any denial, of either permission or of the camera probe, gets the
                            // same toast and the jump to the app detail screen, and success is not
                            // called.
                            Toast.makeText(activity, "请在设置中允许存储权限和相机权限", Toast.LENGTH_SHORT).show()
                            AppUtil.gotoAppDetail(activity)
                        }
                    }
                }).start()
    }


    fun checkStoragePermission(activity: FragmentActivity,
                               success: () -> Unit) {
        LePermission.with(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionsListener {
                    override fun onPermissionsChecked(report: PermissionsReport) {
                        LogUtils2.log("onPermissionsChecked $report ")
                        // No camera probe here, since only storage is requested; only the report
                        // decides.
                        if (report.areAllPermissionsGranted()) {
                            success()
                        }else{
                            Toast.makeText(activity, "请在设置中允许存储权限", Toast.LENGTH_SHORT).show()
                            AppUtil.gotoAppDetail(activity)
                        }
                    }
                }).start()
    }

    /**
     * msg is the toast text on denial, and toConfig decides whether the app detail screen is
     * opened. The default fail does nothing, so callers that pass only success still get the
     * toast.
     */
    fun checkAudioPermission(activity: FragmentActivity,
                             msg: String = "没有权限，请在设置中允许",
                             toConfig: Boolean = false,
                             success: () -> Unit,
                             fail: () -> Unit = {}) {
        LePermission.with(activity)
                .withPermissions(Manifest.permission.RECORD_AUDIO)
                .withListener(object : PermissionsListener {
                    override fun onPermissionsChecked(report: PermissionsReport) {
                        LogUtils2.log("onPermissionsChecked $report ")
                        if (report.areAllPermissionsGranted()) {
                            success()
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                            if (toConfig) {
                                AppUtil.gotoAppDetail(activity)
                            }
                            // fail runs after the toast and after any settings jump, so it runs on
                            // every denial whatever toConfig is.
                            fail()
                        }
                    }
                }).start()
    }

    /**
     * Returns true at once on API 23 and above. Below that it returns false only when Camera.open
     * throws for the first back-facing camera.
     */
    private fun isReallyPermittedUnderMashMellow(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true
        }
        // 6.0 以下尝试打开后置摄像头，打开失败视为没有相机权限
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        // Stops at the first back-facing camera. With zero cameras, or none facing back, the loop
        // ends and the result is true.
        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                val camera: Camera
                try {
                    camera = Camera.open(i)
                } catch (e: Exception) {
                    return false
                }

                if (camera == null) {
                    return true
                }
                // The camera is released right away so the probe does not keep the device open.
                camera.release()
                return true
            }
        }
        return true
    }


}
