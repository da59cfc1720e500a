/*
 * Turns a press-and-hold gesture on a separate button into a voice recording, shown as an overlay
 * with an animated microphone. The host forwards each touch event to onPressToSpeakBtnTouch. On
 * down it starts recording, on move it switches between the move-up and release-to-cancel hints,
 * and on up it either discards the recording or stops it and reports the file path and duration
 * through IMVoiceRecorderCallback. A screen-dim wake lock is held from start until stop or
 * discard, and EventBus messages announce hint changes and the end of recording. The recorder is
 * given MicImageHandler, whose messages pick the microphone frame unless the cancel hint is
 * showing.
 */
package com.draretec.voice.im.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.common.voice.VoicePlayer
import com.draretec.voice.common.voice.VoiceRecorder
import com.draretec.voice.im.R
import com.draretec.voice.im.utils.MessageContentFormatter

import org.greenrobot.eventbus.EventBus

class IMVoiceRecorderView : RelativeLayout {

    /**
     * Created at construction, before init runs, so it exists when init builds the VoiceRecorder.
     */
    private val micImageHandler = MicImageHandler()
    private var voiceRecorder: VoiceRecorder? = null
    private lateinit var mContext: Context
    private lateinit var wakeLock: PowerManager.WakeLock
    /**
     * Set while the finger is in the release-to-cancel zone; it stops the handler from replacing
     * the cancel icon with level frames.
     */
    private var isCancelling: Boolean = false
    private lateinit var recordingHint: TextView
    private lateinit var micImage: ImageView
    /**
     * Seven frames, indexed 0 to 6 by the value in each handler message.
     */
    private lateinit var micImages: Array<Drawable>

    /**
     * Relies on init having created the recorder, which every constructor does.
     */
    val isRecording: Boolean
        get() = voiceRecorder!!.isRecording()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * All three constructors funnel here, so the layout, views, recorder, frames and wake lock are
     * ready before any touch is handled.
     */
    private fun init(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.im_widget_voice_recorder, this)
        micImage = findViewById<View>(R.id.mic_image) as ImageView
        recordingHint = findViewById<View>(R.id.recording_hint) as TextView
        voiceRecorder = VoiceRecorder(micImageHandler)
        micImages = arrayOf(
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_01)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_02)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_03)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_04)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_05)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_06)!!,
            ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_07)!!
        )

        // The wake lock is created once here and is only acquired and released by the recording
        // methods.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
            "im_recorder:")
    }


    /**
     * 按住说话listener
     */
    fun onPressToSpeakBtnTouch(v: View, event: MotionEvent, recorderCallback: IMVoiceRecorderCallback?): Boolean {
        when (event.action) {
            // Any playing voice is stopped first; if that or starting throws, the button is shown
            // unpressed, but the gesture is still consumed.
            MotionEvent.ACTION_DOWN -> {
                try {
                    val voicePlayer = VoicePlayer.getInstance(mContext)
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.stop()
                    }
                    v.isPressed = true
                    startRecording()
                } catch (e: Exception) {
                    v.isPressed = false
                }

                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // 手指上滑
                if (event.y < -200) {
                    showReleaseToCancelHint()
                } else {
                    showMoveUpToCancelHint()
                }

                return true
            }
            MotionEvent.ACTION_UP -> {
                v.isPressed = false
                // Lifting inside the cancel zone throws the recording away instead of sending it.
                if (event.y < -200) {
                    discardRecording()
                } else {
                    try {

                        val length = stopRecoding()

                        // The code treats 401 as a permission failure rather than a length: a
                        // duration of 3 calls the callback with the file path, 401 shows the
                        // permission toast, and 0 or less shows the too-short toast.
                        if (length > 0 && length != 401) {
                            if (recorderCallback != null) {
                                recorderCallback.onVoiceRecordComplete(
                                    voiceRecorder!!.getFilePath()!!,
                                    length)
                            }
                        } else if (length == 401) {
                            ToastUtils2.showToast(R.string.im_Recording_without_permission)
                        } else {
                            ToastUtils2.showToast(R.string.im_The_recording_time_is_too_short)
                        }
                    } catch (e: Exception) {
                        // Any failure while stopping or reading the path is reported to the user
                        // as a too-short recording.
                        e.printStackTrace()
                        ToastUtils2.showToast(R.string.im_The_recording_time_is_too_short)
                    }

                }
                return true
            }
            else -> {
                // Cancel and any other action discard the recording and return false, so the event
                // is not consumed.
                discardRecording()
                return false
            }
        }
    }

    interface IMVoiceRecorderCallback {
        /**
         * 录音完毕
         */
        fun onVoiceRecordComplete(voiceFilePath: String, voiceTimeLength: Int)
    }

    /**
     * 根据麦克风振幅更新话筒图片的回调
     */
    @SuppressLint("HandlerLeak")
    private inner class MicImageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (isCancelling) {
                return
            }
            // The value is clamped to the frame range: -1 shows frame 0 and 9 shows frame 6.
            val value = msg.what
            if (value < 0) {
                micImage.setImageDrawable(micImages[0])
            } else if (value >= micImages.size) {
                micImage.setImageDrawable(micImages[micImages.size - 1])
            } else {
                micImage.setImageDrawable(micImages[value])
            }
        }
    }

    /**
     * 开始录音
     */
    private fun startRecording() {
        // Without external storage, no recording starts and no wake lock is taken.
        if (!MessageContentFormatter.isSdCardExist()) {
            ToastUtils2.showToast(R.string.im_Send_voice_need_sdcard_support)
            return
        }
        try {
            // Acquired before starting so the screen stays on while recording; the catch block
            // releases it if starting fails.
            WakeLocks.acquire(wakeLock)
            visibility = View.VISIBLE
            recordingHint.text = mContext.getString(R.string.im_move_up_to_cancel)
            voiceRecorder!!.start(mContext)
            micImage.setImageDrawable(
                ContextCompat.getDrawable(mContext, R.drawable.im_drawable_record_animate_01)!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
            if (WakeLocks.isHeld(wakeLock)) {
                WakeLocks.release(wakeLock)
            }
            voiceRecorder?.discard()
            visibility = View.INVISIBLE

            // After a failed start, the mic check picks between the in-use message and the generic
            // failure message.
            if (!AppUtil.validateMicAvailability() ) {
                ToastUtils2.showToast(R.string.im_recoding_in_use)
            } else {
                ToastUtils2.showToast(R.string.im_recoding_fail)
            }
            return
        }
    }

    private fun showReleaseToCancelHint() {
        // Also switches the icon to the cancel image, which the handler leaves alone while this
        // flag is set.
        isCancelling = true
        recordingHint.text = mContext.getString(R.string.im_release_to_cancel)
        EventBus.getDefault().post(EventMessage(EventCodes.releaseToCancel()))
        recordingHint.setBackgroundResource(R.drawable.im_drawable_recording_text_hint_bg)
        micImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.im_drawable_voice_cancel)!!)
    }

    private fun showMoveUpToCancelHint() {
        // Clears the flag so the next handler message restores a level frame.
        isCancelling = false
        recordingHint.text = mContext.getString(R.string.im_move_up_to_cancel)
        recordingHint.setBackgroundColor(Color.TRANSPARENT)
        EventBus.getDefault().post(EventMessage(EventCodes.moveUpToCancel()))
    }

    /**
     * 取消录音
     */
    private fun discardRecording() {
        // Released only if held, since discard can be reached without a start that took the lock.
        if (WakeLocks.isHeld(wakeLock)) {
            WakeLocks.release(wakeLock)
        }
        EventBus.getDefault().post(EventMessage(EventCodes.stopRecording()))
        try {
            // 停止录音
            if (voiceRecorder!!.isRecording()) {
                voiceRecorder!!.discard()
                visibility = View.INVISIBLE
            }
        } catch (e: Exception) {}

    }

    /**
     * 停止录音
     */
    private fun stopRecoding(): Int {
        // Unlike discard, this always hides the overlay and posts the stop event before the
        // duration is read, whatever that duration turns out to be.
        visibility = View.INVISIBLE
        if (WakeLocks.isHeld(wakeLock)) {
            WakeLocks.release(wakeLock)
        }
        EventBus.getDefault().post(EventMessage(EventCodes.stopRecording()))
        // The duration read here is what onPressToSpeakBtnTouch checks against zero and 401.
        return voiceRecorder!!.duration
    }
}
