/*
 * Prepares moment media for preview and upload. createLocalMedia wraps a path for the picture
 * selector. compressVideo runs on the caller's thread and blocks until VideoController finishes,
 * while cancelCompress may be called from another thread; the two @Volatile flags are the state
 * they share. Compressed videos and cover frames are written into the "moment" folder of the app
 * cache with timestamped names, so outputs do not overwrite each other, and clearCache empties
 * that folder.
 */
package com.draretec.voice.common.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.draretec.voice.baselib.BaseApplication
import com.iceteck.silicompressorr.videocompression.VideoController
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.FileOutputStream

/**
 * Builds PictureSelector's LocalMedia for files and urls (previews of moment media) and prepares a
 * moment's video for upload: compression through SiliCompressor's VideoController into a cache
 * folder, and a cover frame.
 */
object LocalMediaFactory {

    /** Videos up to this size are sent as they are. */
    private const val COMPRESS_THRESHOLD = 10L * 1024 * 1024

    /** The outcome of compressVideo: the file to upload, or why there is none. */
    class CompressResult(val success: Boolean, val outputPath: String, val cancelled: Boolean)

    /**
     * Set for the length of one compressVideo call and read through isCompressing, possibly from
     * another thread.
     */
    @Volatile
    private var compressing = false
    /**
     * Reset at the start of each compression, so a cancel from an earlier run does not fail the
     * next one.
     */
    @Volatile
    private var cancelled = false

    /**
     * mkdirs runs on every call, so the folder is recreated if clearCache or the system removed
     * it.
     */
    private fun cacheDir(): File = File(BaseApplication.INSTANCE.cacheDir, "moment").apply { mkdirs() }

    /** A media item at path (a file or a url) of the given mime type. */
    fun createLocalMedia(path: String, mimeType: String?): LocalMedia {
        val media = LocalMedia()
        media.path = path
        // The compressed path is the same file, so the selector treats the item as ready without
        // compressing it.
        media.compressPath = path
        media.pictureType = mimeType
        return media
    }

    /**
     * Strictly greater than 10 MiB (10485760 bytes): a 10485760-byte file is sent as is, and one
     * byte more is compressed. A missing file has length 0 and is never compressed.
     */
    fun needsCompress(file: File): Boolean = file.length() > COMPRESS_THRESHOLD

    /** Compresses the video (when needsCompress) on the calling thread. */
    fun compressVideo(path: String, listener: VideoController.CompressProgressListener): CompressResult {
        val source = File(path)
        // Small files need no work: success when the file exists, with its own path; a missing
        // file gives success false, an empty path and cancelled false.
        if (!needsCompress(source)) return CompressResult(source.exists(), if (source.exists()) path else "", false)
        compressing = true
        cancelled = false
        try {
            val output = File(cacheDir(), "video_" + System.currentTimeMillis() + ".mp4")
            val ok = VideoController.getInstance().convertVideo(path, output.path, VideoController.COMPRESS_QUALITY_MEDIUM, listener)
            // A cancel during conversion turns even a finished conversion into failure: for
            // example, ok true with cancelled true gives success false, an empty path and
            // cancelled true.
            return CompressResult(ok && !cancelled, if (ok && !cancelled) output.path else "", cancelled)
        } finally {
            // Cleared in finally, so isCompressing reads false after an exception from the
            // converter as well.
            compressing = false
        }
    }

    fun isCompressing(): Boolean = compressing

    fun cancelCompress() {
        // The flag is set before the converter is told, so compressVideo reports cancelled however
        // convertVideo returns.
        cancelled = true
        VideoController.getInstance().cancel()
    }

    /** A cover frame of the video saved as a JPEG in the cache; null when no frame can be read. */
    fun getPhotoPath(context: Context, videoPath: String): String? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            // The no-argument frameAtTime lets the platform choose the frame; a null bitmap ends
            // the call with null and writes no file.
            val frame = retriever.frameAtTime ?: return null
            val file = File(cacheDir(), "cover_" + System.currentTimeMillis() + ".jpg")
            // JPEG at quality 85; use closes the stream even when compress throws.
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            return file.path
        } catch (e: Exception) {
            // Any failure, such as an unreadable video path, is reported as no cover instead of an
            // exception.
            return null
        } finally {
            // Released in every case, including the early null return.
            retriever.release()
        }
    }

    /** Deletes the compressed videos and covers. */
    fun clearCache() {
        // listFiles is null when the folder cannot be listed, and then nothing is deleted.
        cacheDir().listFiles()?.forEach { it.delete() }
    }
}
