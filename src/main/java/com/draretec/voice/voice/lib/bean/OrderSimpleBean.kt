package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** An anchor's order card in the room list: the anchor, whether live (liveStatus 1), the skills. */
data class OrderSimpleBean(
    var userinfo: SyUserBean = SyUserBean(),
    var liveStatus: Int = 0,
    var skillInfo: List<OrderSkill>? = null
) {
    /** One skill on the card. */
    data class OrderSkill(var skillName: String? = null)
}
