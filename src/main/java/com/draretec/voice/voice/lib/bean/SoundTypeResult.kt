package com.draretec.voice.voice.lib.bean

/** The voice types of the voice card. */
data class SoundTypeResult(var list: List<Any>? = null)
