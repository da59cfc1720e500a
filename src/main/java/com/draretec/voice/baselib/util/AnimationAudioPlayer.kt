/*
 * Holds at most one MediaPlayer. play releases the previous one, prepares the file synchronously
 * and starts it; the player releases itself on completion or on any error.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays the sound of a gift animation (an .mp3 beside it); one sound at a time, a new play stops
 * the last one.
 */
class AnimationAudioPlayer(private val context: Context) {

    private var player: MediaPlayer? = null

    fun play(path: String) {
        release()
        try {
            player = MediaPlayer().apply {
                setDataSource(path)
                // On completion, release drops the reference, so the next play starts from a null
                // player.
                setOnCompletionListener { release() }
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogUtils2.e("AnimationAudioPlayer", "cannot play $path: ${e.message}")
            release()
        }
    }

    fun release() {
        player?.release()
        player = null
    }
}
