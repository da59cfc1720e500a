/*
 * Keeps a fixed list of game emojis and a map of remote emojis keyed by id, and keeps each remote
 * emoji's animation archive on local storage. getEmojiList fetches the list from EmojiRepository
 * on an IO thread, stores every item, then passes each one to checkAndDownload. That step
 * downloads the archive into the emoji's own folder if it is missing, or unzips it if it is not
 * yet unpacked. A per-folder flag in SPManager is set false before a download and true after
 * unzipping, and hasUnZiped reads it.
 */
package com.draretec.voice.gift.lib

import cn.aigestudio.downloader.bizs.DLManager
import cn.aigestudio.downloader.interfaces.IDListener
import com.draretec.voice.baselib.BaseApplication.AppContext
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.gift.lib.service.EmojiRepository
import com.draretec.voice.message.center.lib.bean.EmojiBean
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.zip.ZipFile

object SyEmojiLoader {

    private var mStarted: Boolean = false
    /**
     * LinkedHashMap keeps entries in load order. A later load overwrites entries with the same id,
     * and no code here removes entries.
     */
    private val mEmojiList: MutableMap<Int, EmojiBean> = LinkedHashMap()
    private val mGames: MutableList<EmojiBean> = ArrayList()
    /**
     * Holds subscriptions handed in by callers. It is a var because addDispose replaces it after
     * destroy.
     */
    private var mCompositeDisposable = CompositeDisposable()

    /**
     * Game emojis are local drawables with fixed ids 1, 2, 3 and 101, so they need no download.
     */
    init {
        mGames.add(EmojiBean(1, "摇骰子", R.drawable.iv_chatroom_emoji_shaizi_1))
        mGames.add(EmojiBean(2, "猜拳", R.drawable.iv_chatroom_emoji_caiquan_2))
        mGames.add(EmojiBean(3, "数字", R.drawable.iv_chatroom_emoji_lhj0001))
        mGames.add(EmojiBean(101, "爆灯", R.drawable.iv_chatroom_emoji_bd0000))
    }

    fun getGameList(): List<EmojiBean> {
        return mGames
    }

    /**
     * Returns nothing. Results are read later through getEmojiById, and the archives are ready
     * once the download and unzip steps finish.
     */
    fun getEmojiList() {
        // Guards against overlapping loads. It is reset on completion, on either error and on an
        // answer without data, so a later call can load again.
        if (mStarted) {
            return
        }
        mStarted = true

        EmojiRepository.emojiList.subscribeOn(Schedulers.io()).subscribe({ response ->
            val data = response.data ?: run {
                mStarted = false
                return@subscribe
            }

            // If the response has duplicate ids, the last item wins.
            for (item in data) {
                mEmojiList[item.id] = item
            }

            // Each item is checked one at a time on an IO thread. checkAndDownload unzips inline,
            // so large archives hold up the items after them.
            Flowable.fromIterable(data)
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer(50)
                .subscribe({
                    checkAndDownload(it)
                }, {
                    LogUtils2.e(it.message)
                    mStarted = false
                }, {
                    mStarted = false
                })
        }) {
            LogUtils2.e(it.message)
            mStarted = false
        }
    }

    fun getGameById(id: Int): EmojiBean? {
        // Scans the whole list, so the last match wins. Returns null when no id matches.
        var result = null as EmojiBean?
        mGames.forEach {
            if (it.id == id) {
                result = it
            }
        }
        return result
    }

    fun getEmojiById(id: Int): EmojiBean? {
        return mEmojiList[id]
    }

    fun addDispose(disposable: Disposable) {
        // An RxJava CompositeDisposable that has been disposed disposes anything added to it at
        // once. A fresh one lets adds after destroy keep working.
        if (mCompositeDisposable.isDisposed) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable.add(disposable)
    }

    fun destroy() {
        mCompositeDisposable.dispose()
    }

    fun getEmojiLocalPath(emojiBean: EmojiBean, create: Boolean = false): File {
        // For id 7 this gives <external files dir>/emoji/7/. The !! throws if getExternalFilesDir
        // returns null.
        val localPath = AppContext.getExternalFilesDir(null)!!.path + "/emoji/" + emojiBean.id + "/"
        val file = File(localPath)
        if (!file.exists() && create) {
            file.mkdirs()
        }
        return file
    }

    fun hasUnZiped(emojiBean: EmojiBean): Boolean {
        if (emojiBean.animation.isNullOrEmpty()) {
            return false
        }
        if (getEmojiZipFile(emojiBean).exists().not()) {
            return false
        }

        val file = getEmojiLocalPath(emojiBean)
        // More than one entry is needed: a folder holding only the archive has size 1 and counts
        // as not unpacked. Even then, the SPManager flag must say the unzip finished.
        return if (file.listFiles().size > 1) {
            SPManager.getGiftFlag(file.path)
        } else {
            false
        }
    }

    /**
     * Returns early when there is no animation URL, so the later steps always have a URL.
     */
    private fun checkAndDownload(bean: EmojiBean) {
        LogUtils2.e("checkAndDownload: $bean")
        // 动画资源为空，跳过
        if (bean.animation.isNullOrEmpty()) {
            return
        }

        // 检查是否已下载
        if (hasDownloaded(bean)) {
            if (!hasUnZiped(bean)) {
                unzipEmojiFileSync(bean)
            }
        } else {
            // 开始下载
            downloadEmojiFile(bean)
        }
    }


    /**
     * 下载文件包
     */
    private fun downloadEmojiFile(bean: EmojiBean) {
        LogUtils2.e("downloadEmojiFile: $bean")
        // Deletes the whole per-id folder, old archive included. getEmojiLocalPath(bean, true) on
        // the next lines creates it again.
        clearDirectory(bean)
        val url = bean.animation
        val targetPath = getEmojiLocalPath(bean, true).path
        // The flag is cleared before the download starts, so a partly filled folder never reads as
        // unpacked.
        SPManager.setGiftFlag(targetPath, false)
        DLManager.getInstance(AppContext)
            .setMaxTask(5)
            .dlStart(url, targetPath, "${getNameFromUrl(url)}.temp", object : IDListener {
                override fun onFinish(file: File?) {
                    val zipFile = getEmojiZipFile(bean)
                    file?.renameTo(zipFile)
                    unzipEmojiFileSync(bean)
                }

                override fun onProgress(i: Int) {
                }

                override fun onPrepare() {
                }

                override fun onStart(fileName: String?, realUrl: String?, fileLength: Int) {
                }

                override fun onStop(i: Int) {
                }

                override fun onError(status: Int, error: String?) {
                    LogUtils2.e("downloadEmojiFile error: $bean")
                }
            })
    }

    /**
     * Copies only .png, .jpg, .svga and .mp3 entries, and skips names that start with "_". For a
     * nested entry the path from the first "/" on is kept: "pack/a.png" becomes "/a.png", which
     * resolves to the folder plus a.png.
     */
    private fun unzipEmojiFileSync(bean: EmojiBean) {
        LogUtils2.e("unzipEmojiFileSync: $bean")
        val zipFile = getEmojiZipFile(bean)
        val file = ZipFile(zipFile)
        var entries = file.entries()
        val buffer = ByteArray(1024)

        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()

            if (entry.isDirectory && entry.name.startsWith("_")) {
                continue
            }

            if (entry.name.endsWith(".png")
                || entry.name.endsWith(".jpg")
                || entry.name.endsWith(".svga")
                || entry.name.endsWith(".mp3")
            ) {

                if (entry.name.startsWith("_")) {
                    continue
                }

                val name = if (entry.name.contains("/")) {
                    entry.name.substring(entry.name.indexOf("/"))
                } else {
                    entry.name
                }

                val targetDir = getEmojiLocalPath(bean, true)
                val createFile = File("${targetDir.path}/$name")
                // Entries whose canonical path falls outside the emoji folder are skipped, for
                // example "../a.png".
                if (!isInsideDirectory(targetDir, createFile)) {
                    continue
                }

                val bufferedOutputStream = BufferedOutputStream(FileOutputStream(createFile))
                val bufferedInputStream = BufferedInputStream(file.getInputStream(entry))

                var read = 0

                try {
                    while (read != -1) {
                        read = bufferedInputStream.read(buffer, 0, 1024)

                        if (read != -1) {
                            bufferedOutputStream.write(buffer, 0, read)
                        }
                    }

                } catch (e: Exception) {

                }

                bufferedInputStream.close()
                bufferedOutputStream.close()
            }
        }

        // Marks the folder as unpacked, which hasUnZiped reads.
        SPManager.setGiftFlag(getEmojiLocalPath(bean).path, true)

        file.close()
    }


    private fun isInsideDirectory(directory: File, file: File): Boolean {
        // The added separator stops a sibling folder from matching by prefix: base ".../emoji/7/"
        // does not match ".../emoji/70/a.png".
        val base = directory.canonicalPath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    private fun clearDirectory(bean: EmojiBean) {
        val directory = getEmojiLocalPath(bean)
        deleteFile(directory)
    }

    /**
     * Deletes depth first, because File.delete cannot remove a folder that still has files in it.
     */
    private fun deleteFile(file: File) {
        if (file.isDirectory) {
            for (item in file.listFiles()) {
                deleteFile(item)
            }
        }
        file.delete()
    }

    fun hasDownloaded(bean: EmojiBean): Boolean {
        return getEmojiZipFile(bean).exists()
    }

    private fun getEmojiZipFile(bean: EmojiBean): File {
        // Creates the per-id folder as a side effect, even when the call only checks whether the
        // file exists.
        val curDir = getEmojiLocalPath(bean, true)
        return File("${curDir.path}/${getNameFromUrl(bean.animation)}")
    }

    /**
     * Drops the query string and then takes the text after the last "/": "a/b/pack.zip?v=2" gives
     * "pack.zip".
     */
    private fun getNameFromUrl(url: String): String {
        return if (url.contains("?")) {
            val td = url.substring(0, url.indexOf("?"))
            td.substring(td.lastIndexOf("/") + 1)
        } else {
            url.substring(url.lastIndexOf("/") + 1)
        }
    }

}
