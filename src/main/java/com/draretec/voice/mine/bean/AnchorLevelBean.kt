package com.draretec.voice.mine.bean

/**
 * One anchor level: the range of shine (streamer level points) it covers.
 */
data class AnchorLevelBean(
        val level: Int = 0,
        val level_name: String = "",
        val icon: String = "",
        val max_shine: Int = 0,
        val min_shine: Int = 0
)
