/*
 * Fetches the gift list once per run, caches each gift by id, and makes sure each gift's animation
 * archive is downloaded and unpacked into animation/<giftid>/ under the app's external files
 * directory. start drives the flow: the list request feeds a Flowable that calls checkAndDownload
 * for each gift. checkAndDownload either unpacks an archive already on disk or downloads it, and
 * onFinish then renames the temp file and unpacks it. A flag kept in SPManager for each gift
 * directory is set to false before a download and to true after unpacking, and hasUnZiped reads
 * it. mStarted stops a second run from starting while one is under way.
 */
package com.draretec.voice.gift.lib

import cn.aigestudio.downloader.bizs.DLManager
import cn.aigestudio.downloader.interfaces.IDListener
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

object SyGiftLoader {
    private val TAG = "SyGiftLoader"

    /**
     * Set to true when a run begins and back to false on completion, on error or on a missing
     * list, so start can be called again later.
     */
    private var mStarted = false

    /**
     * Keyed by giftid, so a later item with the same id replaces the earlier one; only start fills
     * it.
     */
    private val mGiftList = mutableMapOf<Int, GiftBean>()

    fun start() {
        if (mStarted) {
            return
        }
        mStarted = true

        GiftServiceImpl.getGiftList(1).subscribeOn(Schedulers.io())
            .subscribe({
                // A null data or list goes to the run branch below, which clears mStarted.
                it.data?.list?.let {list ->
                    for (item in list) {
                        mGiftList[item.giftid] = item
                    }
                    // The map is filled before any download starts, so getGiftBean can answer
                    // while archives are still being fetched; items are handled on the io
                    // scheduler with up to 50 buffered.
                    Flowable.fromIterable(list).subscribeOn(Schedulers.io())
                        .onBackpressureBuffer(50)
                        .subscribe({
                            // A failure for one gift is only logged, so the remaining gifts are
                            // still processed.
                            try {
                                checkAndDownload(it)
                            } catch (e: Exception) {
                                LogUtils2.log(TAG, e.message)
                            }
                        }, {
                            LogUtils2.log(TAG, it.message)
                            mStarted = false
                        }, {
                            // Cleared once every item has been passed to checkAndDownload;
                            // downloads queued with DLManager may still be running at this point.
                            mStarted = false
                        })
                } ?: run {
                    mStarted = false
                }
            }, {
                LogUtils2.log(TAG, it.message)
                mStarted = false
            })
    }

    fun getGiftBean(id: Int): GiftBean? {
        return mGiftList[id]
    }

    /**
     * Example: giftid 12 gives <externalFilesDir>/animation/12/; with create false the directory
     * is only described, not made.
     */
    fun getGiftLocalPath(giftBean: GiftBean, create: Boolean = false): File {
        val path = BaseApplication.AppContext.getExternalFilesDir(null)!!.path + "/animation/" + giftBean.giftid + "/"
        val giftDir = File(path)
        if (!giftDir.exists() && create) {
            giftDir.mkdirs()
        }
        return giftDir
    }

    /**
     * True only when the zip exists, the gift directory holds more than one file (the zip itself
     * counts as one), and the SPManager flag for that directory is true.
     */
    fun hasUnZiped(giftBean: GiftBean): Boolean {
        if (giftBean.animation.isNullOrEmpty()) {
            return false
        }
        if (getGiftZipFile(giftBean).exists()) {
            return getGiftLocalPath(giftBean).let {
                (it.listFiles().size > 1) && (SPManager.getGiftFlag(it.path))
            }
        }
        return false
    }

    fun hasDownloaded(giftBean: GiftBean): Boolean {
        return getGiftZipFile(giftBean).exists()
    }

    /**
     * With the zip present it unpacks only if the gift is not yet marked unpacked; otherwise it
     * starts a download.
     */
    private fun checkAndDownload(giftBean: GiftBean) {
        LogUtils2.log(TAG, "checkAndDownload: $giftBean")
        if (giftBean.animation.isNullOrEmpty()) {
            return
        }
        if (hasDownloaded(giftBean)) {
            if (!hasUnZiped(giftBean)) {
                unzipGiftFileSync(giftBean)
            }
            return
        }
        downloadGiftFile(giftBean)
    }

    /**
     * Clears the whole gift directory and marks it not unpacked before downloading, so an
     * interrupted download leaves hasUnZiped false.
     */
    private fun downloadGiftFile(bean: GiftBean) {
        LogUtils2.log(TAG, "downloadGiftFile: $bean")
        clearDirectory(bean)
        val url = bean.animation
        val path = getGiftLocalPath(bean, true).path
        SPManager.setGiftFlag(path, false)
        // The file is saved as <name>.temp, so hasDownloaded stays false until onFinish renames
        // it.
        DLManager.getInstance(BaseApplication.AppContext).setMaxTask(5).dlStart(url, path,
            getNameFromUrl(url) + ".temp",
            object :
                IDListener {
                override fun onPrepare() {

                }

                override fun onStart(fileName: String?, realUrl: String?, fileLength: Int) {

                }

                override fun onProgress(progress: Int) {

                }

                override fun onStop(progress: Int) {

                }

                override fun onError(status: Int, error: String?) {
                    LogUtils2.log(TAG, "downloadGiftFile error: $bean")
                }

                override fun onFinish(file: File?) {
                    val zipPath = getGiftZipFile(bean)
                    file?.renameTo(zipPath)
                    unzipGiftFileSync(bean)
                }
            })
    }

    /**
     * Unpacks only png, jpg, svga and mp3 entries, skips names starting with "_", and sets the
     * directory's flag to true at the end.
     */
    private fun unzipGiftFileSync(bean: GiftBean) {
        LogUtils2.log(TAG, "unzipGiftFileSync: $bean")
        val zipFilePath = getGiftZipFile(bean)
        val zipFile = ZipFile(zipFilePath)
        val entries = zipFile.entries()
        val buffer = ByteArray(1024)
        while (entries.hasMoreElements()) {
            val zipEntry = entries.nextElement()
            val entryName = zipEntry.name ?: ""
            if (zipEntry.isDirectory && entryName.startsWith("_")) {
                continue
            }
            if (!(entryName.endsWith(".png") || entryName.endsWith(".jpg") || entryName.endsWith(
                    ".svga"
                ) || entryName.endsWith(
                    ".mp3"
                ))
            ) {
                continue
            }
            if (entryName.startsWith("_")) {
                continue
            }
            // Only the part from the last "/" on is kept, so "anim/a.png" becomes "/a.png" and
            // nested entries land flat in the gift directory.
            val realFileName = if (entryName.contains("/")) {
                entryName.substring(entryName.lastIndexOf("/"))
            } else {
                entryName
            }
            // Entries with the same file name in different folders overwrite one another here.
            val realFilePath = File(getGiftLocalPath(bean, true).path + "/" + realFileName)
            // skip entries that would be written outside the gift directory
            if (!realFilePath.canonicalPath.startsWith(getGiftLocalPath(bean).canonicalPath + File.separator)) {
                continue
            }
            val bos = BufferedOutputStream(FileOutputStream(realFilePath))
            val bis = BufferedInputStream(zipFile.getInputStream(zipEntry))
            var count = 0
            // A read error ends the copy of that entry early, and the loop goes on to the next
            // entry.
            while (count != -1) {
                try {
                    count = bis.read(buffer, 0, buffer.size)
                    if (count != -1) {
                        bos.write(buffer, 0, count)
                    }
                } catch (e: Exception) {
                    break
                }
            }
            bis.close()
            bos.close()
        }
        val path = getGiftLocalPath(bean).path
        // Set even when some entries were skipped or cut short.
        SPManager.setGiftFlag(path, true)
        zipFile.close()
    }

    private fun clearDirectory(bean: GiftBean) {
        val path = getGiftLocalPath(bean)
        deleteFile(path)
    }

    /**
     * Deletes the children of a directory first, then the directory itself.
     */
    private fun deleteFile(file: File) {
        if (file.isDirectory) {
            val listFiles = file.listFiles()
            for (item in listFiles) {
                deleteFile(item)
            }
        }
        file.delete()
    }

    /**
     * Example: url .../g/12.zip?v=3 for giftid 12 gives animation/12/12.zip; the call also creates
     * the gift directory if it is missing.
     */
    private fun getGiftZipFile(bean: GiftBean): File {
        val path = getGiftLocalPath(bean, true)
        return File(path.path + "/" + getNameFromUrl(bean.animation))
    }

    // last path segment of the url, without query parameters
    private fun getNameFromUrl(url: String): String {
        return if (url.contains("?")) {
            val filenameWithParam = url.substring(0, url.indexOf("?"))
            filenameWithParam.substring(filenameWithParam.lastIndexOf("/") + 1)
        } else {
            url.substring(url.lastIndexOf("/") + 1)
        }
    }
}
