package com.draretec.voice.baselib.models

/**
 * A local audio file for the room's background music: mediaId is its id in the media store, path
 * its file path.
 */
data class MusicFile(
    val mediaId: Long = 0,
    val path: String = ""
)
