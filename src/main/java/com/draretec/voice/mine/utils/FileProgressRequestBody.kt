/*
 * Streams a file into an OkHttp request body in 2048-byte segments, flushing after each one and
 * reporting a whole-number percentage to the listener.
 */
package com.draretec.voice.mine.utils

import com.draretec.voice.baselib.util.LogUtils2
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source

class FileProgressRequestBody(
    val file: File,
    private val contentType: String,
    private val listener: ProgressListener
) : RequestBody() {
    companion object {
        val SEGMENT_SIZE = 2048L
    }

    /**
     * Never reset, so a second writeTo call keeps adding to the first call's total.
     */
    private var realCurrentProgress = 0L

    /**
     * Twice the file size, so one full pass reaches 50 percent; for example, a 4096-byte file
     * reports 25 and then 50.
     */
    private val realContentLength = file.length() * 2

    override fun contentLength() = file.length()

    override fun contentType() = MediaType.parse(contentType)!!

    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            source = Okio.source(file)
            var read: Long
            var progress = 0
            while (true) {
                // Reads at most SEGMENT_SIZE bytes directly into the sink's buffer and returns -1
                // at end of file.
                read = source!!.read(sink.buffer(), SEGMENT_SIZE)
                if (read == -1L) break
                sink.flush()
                realCurrentProgress += read
                progress = (realCurrentProgress * 100 / realContentLength).toInt()
                LogUtils2.log(
                    "createMoment",
                    "上传进度:current=${realCurrentProgress},total=${realContentLength},progress=${progress}"
                )
                listener.transferred(percent = progress)
            }
        } finally {
            Util.closeQuietly(source)
        }
    }

    interface ProgressListener {
        fun transferred(percent: Int)
    }
}
