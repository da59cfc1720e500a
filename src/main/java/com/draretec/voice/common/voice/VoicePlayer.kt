/*
 * Plays voice messages of the chat through one MediaPlayer at a time. getInstance keeps a single
 * VoicePlayer built on the application context. play stops any current playback, records the
 * message id, and then prepares and starts a new player synchronously. stop releases the player
 * and clears the id, and it runs both when playback ends and when it fails, before the caller's
 * listener is told.
 */
package com.draretec.voice.common.voice

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody

/**
 * Plays the voice messages of the IM chat, one at a time, and knows which message is playing.
 */
class VoicePlayer private constructor(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Non-null only while a message is loaded; stop sets it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The id the chat list can compare with its rows to mark the playing message; cleared together
     * with the player.
     */
    private var playingId: String? = null

    companion object {
        private var instance: VoicePlayer? = null

        @JvmStatic
        fun getInstance(context: Context): VoicePlayer {
            // Keeping the application context means the singleton does not hold on to the activity
            // that first asked for it.
            if (instance == null) instance = VoicePlayer(context.applicationContext)
            return instance!!
        }
    }

    /**
     * False both when nothing is loaded and when the player is loaded but not running.
     */
    fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    fun getPlayingMsgId(): String? = playingId

    /** Plays the message's local file; the listener is told when it ends or is stopped. */
    fun play(message: EMMessage, listener: MediaPlayer.OnCompletionListener?) {
        // A message without a voice body or without a local file is ignored, and a current
        // playback keeps playing.
        val path = (message.body as? EMVoiceMessageBody)?.localUrl ?: return
        // Stopping first keeps only one message audible.
        stop()
        playingId = message.msgId
        audioManager.mode = AudioManager.MODE_NORMAL
        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnCompletionListener {
            // The player is released and the id cleared before the listener runs, so
            // getPlayingMsgId already returns null inside onCompletion.
            stop()
            listener?.onCompletion(it)
        }
        try {
            player.setDataSource(path)
            player.prepare()
            player.start()
        } catch (e: Exception) {
            // A file that cannot be read or prepared ends like a finished playback: state is
            // cleared, and the listener gets the released player.
            stop()
            listener?.onCompletion(player)
        }
    }

    fun stop() {
        mediaPlayer?.let {
            try {
                // MediaPlayer throws IllegalStateException when stop is called on a player that
                // was never prepared (play's error path), so it is caught before release.
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        mediaPlayer = null
        playingId = null
    }
}
