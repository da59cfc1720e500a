/*
 * One button toggles recording: a non-null mRecorder is the recording state, and play and upload
 * refuse to act while it is set. Each take overwrites a single AAC cache file, and stopping stores
 * its length in whole seconds. Upload sends that length, the read-aloud words and the file, then
 * stores the user info the server returns.
 */
package com.draretec.voice.mate.view

import android.Manifest
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mate.R
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import com.tbruyelle.rxpermissions2.RxPermissions
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Records the user's voice card (the shown lines read aloud), plays it back and uploads it; the
 * card then shows in other users' find tab.
 */
class MateVoiceRecorderFragment : BaseFragment() {

    private val mRecordView by lazy { findViewById2<TextView>(R.id.mate_recorder_record) }
    private var mRecorder: MediaRecorder? = null
    private var mPlayer: MediaPlayer? = null
    private var mStartTime = 0L
    private var mDuration = 0

    /** The recording, in the app's cache. */
    private val voiceFile: File by lazy { File(activity2.cacheDir, "mate_voice_card.aac") }

    override fun provideLayout(): Int = R.layout.mate_layout_fragment_voice_recorder

    override fun initView(rootView: View) {
        mRecordView.setOnClickListener {
            // No recorder means idle, so a tap asks for the mic permission and then starts; a
            // denied permission only shows a toast.
            if (mRecorder == null) {
                RxPermissions(activity2).requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe { if (it.granted) startRecord() else ToastUtils2.show(getString(R.string.mate_recorder_no_permission)) }
            } else {
                stopRecord()
            }
        }
        findViewById2<View>(R.id.mate_recorder_play).setOnClickListener { play() }
        findViewById2<View>(R.id.mate_recorder_upload).setOnClickListener { upload() }
    }

    private fun startRecord() {
        // A playing take is released first, since the file it reads is about to be overwritten.
        releasePlayer()
        try {
            // MediaRecorder's setters must come in this order (source, format, encoder, file)
            // before prepare and start, or it throws an IllegalStateException.
            mRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(voiceFile.absolutePath)
                prepare()
                start()
            }
            mStartTime = System.currentTimeMillis()
            mRecordView.setText(R.string.mate_recorder_stop)
        } catch (e: Exception) {
            LogUtils2.e("record error $e")
            // A recorder that failed part-way is released and cleared, so the button stays in its
            // record state and the next tap tries again.
            mRecorder?.release()
            mRecorder = null
        }
    }

    private fun stopRecord() {
        mRecorder?.also {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                LogUtils2.e("record stop error $e")
            }
            it.release()
        }
        mRecorder = null
        // Whole seconds, rounded down and never below 1: a 2.7 s take stores 2, and a 0.4 s take
        // stores 1.
        mDuration = ((System.currentTimeMillis() - mStartTime) / 1000).toInt().coerceAtLeast(1)
        mRecordView.setText(R.string.mate_recorder_record)
    }

    private fun play() {
        if (mRecorder != null || !voiceFile.exists()) return
        releasePlayer()
        try {
            mPlayer = MediaPlayer().apply {
                setDataSource(voiceFile.absolutePath)
                // Playback starts only once the asynchronous prepare finishes. The player is kept
                // until the next play, the next recording or the view's teardown.
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            LogUtils2.e("play error $e")
        }
    }

    private fun upload() {
        if (mRecorder != null || !voiceFile.exists()) {
            ToastUtils2.show(getString(R.string.mate_recorder_record_first))
            return
        }
        val text = MediaType.parse("text/plain")
        val fields = mapOf("voice_duration" to mDuration.toString(),
                "soundtone_word" to getString(R.string.mate_recorder_word))
                .mapValues { RequestBody.create(text, it.value) }
        val voice = MultipartBody.Part.createFormData("voice_url_file", voiceFile.name,
                RequestBody.create(MediaType.parse("audio/aac"), voiceFile))
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.userInfoUpdateExt(fields, voice))
                .`as`(bindAutoDispose())
                .subscribe({
                    it.data?.let { user -> SPManager.setCurrentUserInfo(user) }
                    // The returned user replaces the stored current user. The screen then moves
                    // back to page 0, but only when the host is MateMyVoiceActivity.
                    ToastUtils2.show(getString(R.string.mate_recorder_uploaded))
                    (activity as? MateMyVoiceActivity)?.showFragment(0)
                }, {
                    ToastUtils2.show(getString(R.string.mate_recorder_upload_failed))
                    LogUtils2.e("upload voice card failed $it")
                })
    }

    private fun releasePlayer() {
        mPlayer?.release()
        mPlayer = null
    }

    override fun onDestroyView() {
        // A recording still running is stopped, so the file is finalised and the mic freed before
        // the view goes.
        if (mRecorder != null) stopRecord()
        releasePlayer()
        super.onDestroyView()
    }
}
