package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.models.MusicFile

/**
 * A request to the room's background music: play file, pause, resume, stop, or seek to seek ms.
 */
data class MusicPlayEvent(
    val file: MusicFile?,
    val operation: MusicPlayOperation,
    val seek: Int = 0
)
