/*
 * Keeps the AudioManager looked up in init and reports wired headset state, which reads false
 * until init has run or if the lookup failed.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.media.AudioManager

object AudioManagerUtils {

    private var mAudioManager : AudioManager? = null


    fun init(context: Context) {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    /**
     * 是否插入耳机
     */

    fun isHeadSetOn ()  = (mAudioManager?.isWiredHeadsetOn ?: false)
            .also { LogUtils2.log("isHeadSetOn $it") }

}
