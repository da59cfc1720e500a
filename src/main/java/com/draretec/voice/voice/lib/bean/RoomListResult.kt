package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/** A page of rooms (room list, my rooms). */
data class RoomListResult(var list: List<RoomBean>? = null,
        /** a page of a type's rooms (RoomListPagePresenter) and how many pages there are */
        var data: List<RoomBean> = ArrayList(), var pageCount: Int = 0)
