/*
 * Hands openRoom straight to ChatRoomActivity.load with the room id and source unchanged; init
 * keeps no state.
 */
package com.draretec.voice.voice.lib.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.provider.route.OpenRoomService
import com.draretec.voice.voice.lib.ui.ChatRoomActivity

/**
 * The provider at /voice/openroom: other modules (moments, H5 pages) open a room through it.
 */
@Route(path = "/voice/openroom")
class OpenRoomServiceImpl : OpenRoomService {

    override fun init(context: Context?) {
    }

    override fun openRoom(roomId: String, from: String) {
        ChatRoomActivity.load(roomId, from)
    }
}
