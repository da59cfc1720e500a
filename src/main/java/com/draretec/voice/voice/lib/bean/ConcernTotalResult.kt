package com.draretec.voice.voice.lib.bean

/** A user's follow, fan and visitor counts. */
data class ConcernTotalResult(var concern_total: Int = 0, var fans_total: Int = 0, var track_total: Int = 0)
