package com.draretec.voice.baselib.bean

/**
 * A skill an anchor publishes in the order hall. status: 1 taking orders, 0 paused, 2 refused by
 * review, 3 under review.
 */
data class OrderSkillBean(
    var skillId: Int = 0,
    var anchorid: Int = 0,
    var skillImg: String? = "",
    var skillName: String? = "",
    var price: String? = "",
    var status: Int = 0
) : java.io.Serializable
