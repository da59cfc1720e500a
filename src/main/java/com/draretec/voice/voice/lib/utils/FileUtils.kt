/*
 * Helpers for downloading and installing APK files. They build paths under the app's external
 * cache, check whether a download is already present, empty a download folder, open the system
 * installer, and read package names from an archive or from installed apps. Paths are joined by
 * plain string concatenation, so a directory argument must end in a slash wherever a file name is
 * appended directly to it.
 */
package com.draretec.voice.voice.lib.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.LogUtils2
import java.io.File

object FileUtils {
    private val TAG = FileUtils::class.java.simpleName

    /**
     * Computed once, on first access to FileUtils, and ends in a slash so that subfolder names
     * such as UPDATE_PATH can be appended.
     */
    val APK_PTAH: String = BaseApplication.INSTANCE.externalCacheDir.absolutePath + "/syapk/"

    val UPDATE_PATH = "update/"

    val SILENCE_PATH = "silence/"

    /**
     * Returns the text after the last slash, so "a/b/c.apk" gives "c.apk". A string with no slash
     * comes back whole, because lastIndexOf returns -1.
     */
    fun getFilename(url: String): String {
        return url.substring(url.lastIndexOf("/") + 1)
    }

    /**
     * 递归创建文件夹
     */
    fun getApkLocalPath(filePath: String): File {
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Deletes only the direct children of the directory and keeps the directory itself. Non-empty
     * subfolders are left in place, and a missing path or a plain file does nothing apart from the
     * log line.
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        LogUtils2.e("SyAutoUpdateLoader", file.path + "-----" + file.exists() + "----" + file.isDirectory)
        if (file.exists() && file.isDirectory)
            for (child in file.listFiles())
                child.delete()
    }

    fun getApkFile(apkUrl: String, filePath: String): File {
        return File(getApkLocalPath(filePath).path + "/" + getFilename(apkUrl))
    }

    /**
     * Unlike getApkFile, this adds no separator, so filePath must already end in a slash.
     */
    fun isDownLoadAPk(apkUrl: String, filePath: String): Boolean {
        val filename = getFilename(apkUrl)
        return File(filePath + filename).exists()
    }

    /**
     * 安装apk
     */
    fun install(activity: Context, filePath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(filePath)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From Android N on, the archive is shared through a FileProvider content URI with read
        // permission. The authority is the package name, so a provider with that authority must be
        // declared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(activity, activity.packageName, file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        activity.startActivity(intent)
    }

    /**
     * Returns the package name declared inside the archive at filePath, or an empty string when
     * the archive cannot be parsed.
     */
    fun isInstallApk(activity: Context, filePath: String): String {
        var packageName = ""
        LogUtils2.e(filePath)
        val pInfo = activity.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)
        if (pInfo != null) {
            packageName = pInfo.packageName
        } else {
            packageName = ""
        }
        return packageName
    }


    /**
     * Scans every installed package and stops at the first exact package-name match.
     */
    fun isApplicationAvilible(context: Context, appPackageName: String): Boolean {
        var packageManager: PackageManager? = null
        var pinfo: List<PackageInfo>? = null
        var isInstalled = false
        packageManager = context.packageManager
        //获取手机系统的所有APP包名，然后进行一一比较
        pinfo = packageManager!!.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (appPackageName == pinfo[i].packageName) {
                    isInstalled = true
                    break
                }
            }
        }
        return isInstalled
    }


}
