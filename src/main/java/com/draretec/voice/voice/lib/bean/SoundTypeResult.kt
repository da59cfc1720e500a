package com.draretec.voice.voice.lib.bean

/** The voice types of the voice card: the analysed recording's types (tags), strongest first. */
data class SoundTypeResult(var list: List<String>? = null)
