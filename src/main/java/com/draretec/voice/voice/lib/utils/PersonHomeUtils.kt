/*
 * Two video helpers: one grabs a still frame from a video address as a Bitmap, and the other hands
 * a video address to whichever installed app can view it, with a MIME type guessed from the
 * address's file extension.
 */
package com.draretec.voice.voice.lib.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import java.io.IOException

object PersonHomeUtils {
    /**
     * 截取视频的一帧作为缩略图
     *
     * @param url    视频地址
     * @param width  未使用
     * @param height 未使用
     * @return Bitmap，失败时为 null
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Throws(IOException::class)
    fun createVideoThumbnail(url: String, width: Int, height: Int): Bitmap? {
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            if (Build.VERSION.SDK_INT >= 14)
                // The two-argument form with an empty header map is used from API 14 on; the frame
                // read below is one the retriever chooses itself.
                retriever.setDataSource(url, HashMap<String, String>())
            else
                retriever.setDataSource(url)
            bitmap = retriever.frameAtTime
        } catch (e: RuntimeException) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed whether or not
                // a frame was read.
                retriever.release()
            } catch (e: RuntimeException) {
                // Ignore failures while cleaning up.
            }

        }
        return bitmap
    }

    // 系统播放
    fun goSystemPlayVideo(context: Context, url: String) {
        if (url.isNotEmpty()) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)//获得文件类型
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), mimeType)
            context.startActivity(intent)
        }
    }
}
