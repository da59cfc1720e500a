/*
 * Records a voice message as mono AMR-NB at 8000 Hz into files/voice, one timestamped file per
 * start. While recording, a background thread polls the recorder's amplitude every 100 ms and
 * sends a scaled level as an empty message to the handler. discard or reading duration ends the
 * recording; duration also returns the length and judges whether the file holds anything. stop is
 * synchronized with the amplitude read, so the recorder is not released while the polling thread
 * is using it.
 */
package com.draretec.voice.common.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import java.io.File

/**
 * Records a voice message (AMR) into the app's files, and tells the handler the sound level (0..6)
 * every 100 ms while recording.
 */
class VoiceRecorder(private val handler: Handler) {

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    /**
     * The polling thread loops while this flag is true, so stop also ends that thread, at most 100
     * ms later.
     */
    private var recording = false

    fun isRecording(): Boolean = recording

    fun getFilePath(): String? = file?.absolutePath

    fun start(context: Context) {
        // Any recording still running is stopped and its file deleted before a new one begins.
        discard()
        val dir = File(context.filesDir, "voice")
        dir.mkdirs()
        file = File(dir, "voice_" + System.currentTimeMillis() + ".amr")
        val r = MediaRecorder()
        recorder = r
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        r.setAudioChannels(1)
        r.setAudioSamplingRate(8000)
        r.setAudioEncodingBitRate(64)
        r.setOutputFile(file!!.absolutePath)
        // prepare and start can throw, for example when the microphone is unavailable; the
        // exception reaches the caller with recording still false.
        r.prepare()
        r.start()
        recording = true
        startTime = System.currentTimeMillis()
        Thread {
            while (recording) {
                // The level is amplitude * 7 / 32767 in integer division: an amplitude of 16000
                // gives 112000 / 32767 = 3, and silence gives 0. A released recorder reads as 0.
                handler.sendEmptyMessage(synchronized(this@VoiceRecorder) { recorder?.maxAmplitude ?: 0 } * 7 / 0x7FFF)
                Thread.sleep(100)
            }
        }.start()
    }

    @Synchronized
    private fun stop() {
        // Cleared first, so the polling loop stops even when stopping the recorder fails.
        recording = false
        recorder?.let {
            try {
                // MediaRecorder.stop throws RuntimeException when nothing valid was recorded; it
                // is swallowed so release still runs.
                it.stop()
            } catch (e: RuntimeException) {
            }
            it.release()
        }
        recorder = null
    }

    /** Stops recording and deletes the file. */
    fun discard() {
        stop()
        file?.delete()
        file = null
    }

    /**
     * Stops recording: the length in whole seconds; 401 when the file stayed empty (no microphone
     * permission), 0 when shorter than a second.
     */
    val duration: Int
        get() {
            // Only the first read after start measures anything; once the recorder is gone, every
            // later read gives 0.
            if (recorder == null) return 0
            stop()
            val f = file
            // A missing or zero-length file after stopping gives 401 and the file is kept.
            if (f == null || !f.exists() || f.length() == 0L) return 401
            // Whole seconds truncated: 1999 ms gives 1 and 999 ms gives 0.
            val seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            // A recording under one second is deleted, but file still points to it, so getFilePath
            // returns the deleted path.
            if (seconds == 0) f.delete()
            return seconds
        }
}
