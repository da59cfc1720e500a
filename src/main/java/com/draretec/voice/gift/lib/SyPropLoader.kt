/*
 * Keeps a map of prop beans keyed by id and mirrors each bean's animation archive onto local
 * storage. A subclass fills mPropList through getPropList and supplies each bean's folder through
 * getPropLocalPath; checkAndDownload then either extracts an archive already on disk or downloads
 * it first. A download empties the bean's folder, saves to a .temp file, renames it to the archive
 * name when finished and extracts it on the download callback. mStarted is shared state that
 * subclasses use to stop overlapping list fetches.
 */
package com.draretec.voice.gift.lib

import cn.aigestudio.downloader.bizs.DLManager
import cn.aigestudio.downloader.interfaces.IDListener
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.gift.lib.bean.PropBean
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.random.Random

abstract class SyPropLoader {
    protected val TAG = "SyPropLoader"

    /**
     * Keyed by prop id, so a bean whose id is already present replaces the earlier one.
     */
    protected val mPropList: MutableMap<Int, PropBean> = mutableMapOf()

    /**
     * Set while a list fetch is running; subclasses check it to skip repeat calls and reset it
     * when the fetch ends or fails.
     */
    protected var mStarted = false

    fun getPropBean(id: Int): PropBean? {
        return mPropList[id]
    }

    /**
     * Picks a uniform index into a snapshot of the keys, e.g. three keys give an index from 0 to
     * 2, so the getOrElse fallback is never taken.
     */
    fun getRandomPropBean(): PropBean? {
        if (mPropList.isEmpty()) {
            return null
        }
        val rdm = Random.nextInt(mPropList.keys.size)
        val key = mPropList.keys.toList().getOrElse(rdm) {
            0
        }
        return mPropList[key]
    }


    abstract fun getPropList()


    /**
     * Subclasses return the folder holding one bean's archive and extracted files; create asks for
     * that folder to be made if missing.
     */
    abstract fun getPropLocalPath(propBean: PropBean, create: Boolean = false): File

    /**
     * The archive name appears only after a finished download is renamed from its .temp file, so a
     * partial download does not count.
     */
    fun hasDownloaded(propBean: PropBean): Boolean {
        return getPropZipFile(propBean).exists()
    }

    fun hasUnZiped(propBean: PropBean): Boolean {
        if (propBean.animation.isNullOrEmpty()){
           return false
        }

        return getPropZipFile(propBean).exists()
    }

    /**
     * Beans without an animation URL have nothing to fetch and are skipped.
     */
    protected fun checkAndDownload(propBean: PropBean) {
        LogUtils2.log(TAG,"checkAndDownload: $propBean")
        if (propBean.animation.isNullOrEmpty()) {
            return
        }

        if (hasDownloaded(propBean)) {
            if (!hasUnZiped(propBean)) {
                unzipPropFileSync(propBean)
            }
        } else {
            downloadPropFile(propBean)
        }

    }


    private fun downloadPropFile(propBean: PropBean) {
        LogUtils2.log(TAG,"downloadPropFile: $propBean")
        // Emptying the folder first removes archives and extracted frames left by earlier
        // downloads.
        clearDirectory(propBean)
        var name = propBean.animation
        // Up to five downloads run at once, and each file lands in the bean's folder under the
        // archive name plus .temp.
        DLManager.getInstance(BaseApplication.INSTANCE)
            .setMaxTask(5)
            .dlStart(name, getPropLocalPath(propBean, true).path, getNameFromUrl(name) + ".temp", object : IDListener {
                override fun onError(i: Int, s: String?) {
                    LogUtils2.log(TAG,"downloadPropFile error: $propBean")
                }

                // Renaming to the archive name is what hasDownloaded later checks; extraction then
                // runs on the callback's thread.
                override fun onFinish(file: File?) {
                    var function = getPropZipFile(propBean)
                    if(file!=null){
                        file.renameTo(function)
                    }
                    unzipPropFileSync(propBean)
                }

                override fun onStop(i: Int) {
                }

                override fun onProgress(i: Int) {
                }

                override fun onStart(s: String?, s1: String?, i: Int) {
                }

                override fun onPrepare() {
                }
            })
    }

    /**
     * Copies .png, .jpg and .svga entries from the bean's archive into its folder in 1024-byte
     * chunks, skipping other entries and names that start with an underscore.
     */
    private fun unzipPropFileSync(bean: PropBean) {
        LogUtils2.log(TAG,"unzipPropFileSync: $bean")
        val zFile = ZipFile(getPropZipFile(bean))
        val zList = zFile.entries()
        var zEntry: ZipEntry? = null
        var buf = ByteArray(1024)
        while (zList.hasMoreElements()) {
            zEntry = zList.nextElement() as ZipEntry
            // Directory names end with a slash, so every directory entry is dropped by the
            // extension check that follows either way.
            if (zEntry.isDirectory) {
                var innerDir = zEntry.name
                if(innerDir.startsWith("_")){
                    continue
                }
            }
            var name = zEntry.name
            if(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".svga")){
                // 跳过以 _ 开头的条目
                if(name.startsWith("_")){
                    continue
                }
            }else{
                continue
            }

            // Drops the first path component but keeps its slash, e.g. anim/frame1.png becomes
            // /frame1.png, giving outDir//frame1.png, which resolves to outDir/frame1.png.
            zEntry.name.let {
                if(it.contains("/")){// 从第一个 / 开始截取
                    name = it.substring(it.indexOf("/") )
                }else{
                    name = zEntry.name
                }
            }

            val outDir = getPropLocalPath(bean,true)
            val outFile = File(outDir.path+"/"+name)
            // Entries whose resolved path falls outside the bean's folder, for example through ../
            // segments, are not written.
            if (!outFile.canonicalPath.startsWith(outDir.canonicalPath + File.separator)) {
                continue
            }
            var fileOutputStream = FileOutputStream(outFile)
            var os = BufferedOutputStream(fileOutputStream)
            val inputStream = zFile.getInputStream(zEntry)
            var ins = BufferedInputStream(inputStream)
            var readCount = 0 // 每次读取到的数据长度
            // A read error ends this entry's copy early, and the bytes written so far stay in the
            // file.
            while (readCount != -1) {
                try {
                    readCount = ins.read(buf, 0, 1024)
                    if (readCount != -1) {
                        os.write(buf, 0, readCount)
                    }
                } catch (e: Exception) {
                    break
                }
            }
            ins?.close()
            os?.close()
        }
        zFile?.close()

    }


    private fun clearDirectory(bean: PropBean) {
        deleteFile(getPropLocalPath(bean))
    }

    /**
     * Recurses depth first, so each folder is emptied before its own delete.
     */
    private fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.listFiles().forEach {
                deleteFile(it)
            }
        }
        file.delete()
    }

    
    /**
     * The archive sits in the bean's folder under the last URL path segment, the same name the
     * download used before its .temp suffix.
     */
    private fun getPropZipFile(bean: PropBean): File {
        var zip = getPropLocalPath(bean, true)
        return File(zip.path + "/" + getNameFromUrl(bean.animation))
    }


    /**
     * Takes the text after the last slash and drops any query, e.g. a/b.zip?v=2 gives b.zip.
     */
    private fun getNameFromUrl(s: String): String {
        return if (s.contains("?")) {
            s.substring(0, s.indexOf("?")).substring(s.lastIndexOf("/") + 1)
        } else {
            s.substring(s.lastIndexOf("/") + 1)
        }
    }

}
