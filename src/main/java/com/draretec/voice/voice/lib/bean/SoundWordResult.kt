package com.draretec.voice.voice.lib.bean

/** The words offered for a voice card. */
data class SoundWordResult(var list: List<SoundWordBean>? = null)
