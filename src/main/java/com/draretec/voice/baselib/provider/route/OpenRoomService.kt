package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 从外部模块打开房间
 *
 */
interface OpenRoomService : IProvider {
    /**
     * @param roomId String  房间ID
     * @param from String     打开房间来源
     */
    fun openRoom(roomId: String, from: String)
}
