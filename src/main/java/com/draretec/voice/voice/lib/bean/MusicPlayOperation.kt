package com.draretec.voice.voice.lib.bean

/**
 * What a MusicPlayEvent asks the room's music player to do.
 */
enum class MusicPlayOperation { PLAY, PAUSE, RESUME, STOP, SEEK }
