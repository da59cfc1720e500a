package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/** The rooms picked by hand for a home tab. */
data class HomeMaunalResult(var list: List<RoomBean>? = null,
        /** the rooms set by hand at the top, then a page of the type's rooms, and order cards */
        var maunal: List<Maunal> = ArrayList(), var page: RoomListResult = RoomListResult(),
        var anchorskillcard: List<OrderSimpleBean>? = null) {
    /** A room set by hand. */
    data class Maunal(var roomInfo: RoomBean = RoomBean())
}
