/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory; it also formats byte counts into readable units and copies an
 * input stream to a file. getTotalCacheSize sums the recursive getFolderSize results and passes
 * the total to getFormatSize. clearAllCache walks the same directories through deleteDir.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.os.Environment

import com.alibaba.android.arouter.launcher.ARouter

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigDecimal

class FileManagerUtil {
  companion object {
    fun getTotalCacheSize(context: Context): String {
      var cacheSize: Long = (getFolderSize(context.cacheDir) ?: 0).toLong()
      if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        cacheSize += (getFolderSize(context.externalCacheDir) ?: 0).toLong()
      }
      return getFormatSize(cacheSize.toDouble())
    }

    fun clearAllCache(context: Context) {
      deleteDir(context.cacheDir)
      if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        deleteDir(context.externalCacheDir)
      }
    }

    /**
     * Deletes children depth-first before the directory itself, and returns false at the first
     * child that cannot be deleted, leaving the rest in place.
     */
    private fun deleteDir(dir: File?): Boolean {
      if (dir != null && dir.isDirectory) {
        val children = dir.list()
        for (i in children.indices) {
          val success = deleteDir(File(dir, children[i]))
          if (!success) {
            return false
          }
        }
      }
      return dir!!.delete()
    }

    fun getFolderSize(file: File?): Long {
      var size: Long = 0
      // A null file, or a null result from listFiles, throws inside this try, so the size counted
      // so far, possibly 0, is returned.
      try {
        val fileList = file!!.listFiles()
        for (i in fileList.indices) {
          // 如果下面还有文件
          if (fileList[i].isDirectory) {
            size += getFolderSize(fileList[i])
          } else {
            size = size + fileList[i].length()
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }

      return size
    }

    fun getFormatSize(size: Double): String {
      val kiloByte = size / 1024
      // Each step divides by 1024 and stops at the first unit below 1; for example 1536.0 becomes
      // 1.5 KB, printed as 1.50KB, while 512.0 prints as 512.0Byte.
      if (kiloByte < 1) {
        return size.toString() + "Byte"
      }
      val megaByte = kiloByte / 1024
      if (megaByte < 1) {
        // The value is rounded half up to two decimal places.
        val result1 = BigDecimal(java.lang.Double.toString(kiloByte))
        return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
      }
      val gigaByte = megaByte / 1024
      if (gigaByte < 1) {
        val result2 = BigDecimal(java.lang.Double.toString(megaByte))
        return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
      }
      val teraBytes = gigaByte / 1024
      if (teraBytes < 1) {
        val result3 = BigDecimal(java.lang.Double.toString(gigaByte))
        return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
      }
      val result4 = BigDecimal(teraBytes)
      return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }


    fun writeBytesToFile(`is`: InputStream, file: File) {
      val localByteArray = ByteArray(2048)
      var outputStream: FileOutputStream? = null
      try {
        outputStream = FileOutputStream(file)
        // Reads in 2048-byte chunks and writes only the i bytes actually read, until read returns
        // -1 at the end of the stream.
        while (true) {
          val i = `is`.read(localByteArray)
          if (i <= -1) {

            break
          }
          outputStream.write(localByteArray, 0, i)
        }
      } catch (e: Exception) {
        // The error is logged and rethrown; the finally block still closes the output stream,
        // while the input stream is left for the caller to close.
        ARouter.logger.error("Exception", e.toString())
        throw e
      } finally {
        outputStream?.close()
      }

    }
  }
}
