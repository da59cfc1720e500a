/*
 * Stores the AudioManager from the application context once init runs. Until then audioManager is
 * null, and only init can set it.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.media.AudioManager

/**
 * Holds the system AudioManager for the room's audio code.
 */
object AudioManagerHelper {

    var audioManager: AudioManager? = null
        private set

    fun init(context: Context) {
        audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
