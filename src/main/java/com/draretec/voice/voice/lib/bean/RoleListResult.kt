package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The users holding a role in a room: jockeyList those on the mics, seatList the seats in order
 * (the host's last) and requestList the mic queue, first come first.
 */
data class RoleListResult(
    var jockeyList: List<SyUserBean>? = null,
    var seatList: List<SeatBean>? = null,
    var requestList: List<SyUserBean>? = null
)
