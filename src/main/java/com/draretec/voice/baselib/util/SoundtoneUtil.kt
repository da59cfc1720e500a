package com.draretec.voice.baselib.util

/**
 * Voice-card tags as the server sends them.
 */
object SoundtoneUtil {

    /** The tags of a comma-separated soundtone_list, without empty ones. */
    fun getTags(soundtoneList: String?): List<String> =
            soundtoneList.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
