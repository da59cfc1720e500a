package com.draretec.voice.baselib.bean

/**
 * A user's follow, fan and visitor counts (/ucenter/user/concerntotal).
 */
data class ConcernTotalBean(
        var concern_total: Int = 0,
        var fans_total: Int = 0,
        var track_live: Int = 0
)
