package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider at /im/app: the IM account of the signed-in user.
 */
interface IMService : IProvider {

    fun logout()

    /**
     * Binds the room's IM chat to the room, so its messages reach the room screen.
     */
    fun joinRoom(roomId: String, groupId: String)

    fun startListen()

    fun stopListen()

    fun joinGroup(groupId: String)

    fun quitGroup(groupId: String)
}
