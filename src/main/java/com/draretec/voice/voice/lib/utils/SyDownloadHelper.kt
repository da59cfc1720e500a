/*
 * Downloads the update package silently on a background thread to update.apk in the app's external
 * downloads folder. Two process-wide flags control it: silent download gates needSilenceDown, and
 * auto-install opens the installer after a finished download. The file is written under a .part
 * name and renamed when complete, so an existing target means a full download.
 */
package com.draretec.voice.voice.lib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Silent download of the app's update package (the "android_address" boot setting), optionally
 * opening the installer when it is done.
 */
object SyDownloadHelper {

    /**
     * Off until enableSilenceDown turns it on, and not saved between runs.
     */
    private var silenceDown = false
    /**
     * Once enabled, it stays on for the rest of the process.
     */
    private var autoInstall = false

    fun enableSilenceDown(isOpen: Boolean) {
        silenceDown = isOpen
    }

    fun enableAutoInstall() {
        autoInstall = true
    }

    /**
     * The same path is used by needSilenceDown and asyncDownFiles.
     */
    private fun target(context: Context): File =
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")

    /**
     * A download is needed while silent download is on, an address is set and nothing was
     * downloaded yet.
     */
    fun needSilenceDown(context: Context): Boolean =
            silenceDown && SPManager.getKeyValue("android_address", "").isNotEmpty() && !target(context).exists()

    /**
     * Does not check needSilenceDown itself; callers run it first.
     */
    fun asyncDownFiles(context: Context) {
        // An empty or invalid address makes the request builder throw inside the thread, and the
        // catch block logs it.
        val url = SPManager.getKeyValue("android_address", "")
        val file = target(context)
        // execute blocks, so the call runs on its own thread and never on the caller's.
        Thread {
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body() ?: return@Thread
                    // A failed status returns before any file is written, and the install is
                    // skipped too.
                    if (!response.isSuccessful) return@Thread
                    // Writes to a side file so that an interrupted copy never leaves update.apk
                    // behind.
                    val part = File(file.path + ".part")
                    part.outputStream().use { body.byteStream().copyTo(it) }
                    // The rename makes the target appear only once every byte is copied.
                    part.renameTo(file)
                }
                // Reached only after a complete download, because every early return leaves the
                // thread.
                if (autoInstall) {
                    context.startActivity(Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            } catch (e: Exception) {
                // Any failure, network or file, is logged, and the thread ends.
                LogUtils2.e(e)
            }
        }.start()
    }
}
