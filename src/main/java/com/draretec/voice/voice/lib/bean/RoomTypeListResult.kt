package com.draretec.voice.voice.lib.bean

/** A room category of the home tabs: its type (AppConfig.ROOM_TYPE_ORDER for the order hall) and tab title. */
data class RoomTypeListResult(var type: Int = 0, var title: String = "",
        /** the tabs of the type's room list */
        var data: ArrayList<RoomTypeResult> = ArrayList())
