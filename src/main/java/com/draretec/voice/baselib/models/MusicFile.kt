package com.draretec.voice.baselib.models

/**
 * A local audio file for the room's background music: mediaId is its id in the media store, path
 * its file path, size its length for display ("5.00 M"); selected marks it on the local music list.
 */
data class MusicFile(
    var mediaId: String = "",
    var path: String = "",
    var name: String = "",
    var title: String = "",
    var artist: String = "",
    var size: String = "",
    var selected: Boolean = false
)
