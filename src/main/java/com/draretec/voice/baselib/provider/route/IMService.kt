/*
 * Declares the IM operations each implementing module supplies: chat rooms by room id, groups,
 * account sign-in and sign-out, and chat-room binding. It adds final aliases that forward to them,
 * so callers using either name reach the same implementation.
 */
package com.draretec.voice.baselib.provider.route

import com.draretec.voice.baselib.provider.RouterApplicationProvider

/**
 * ARouter provider at /im/app (IMHelper): the IM account of the signed-in user, the global chat
 * rooms, the room's group and its chat-room binding.
 */
abstract class IMService : RouterApplicationProvider() {

    abstract fun joinGlobleChatRoom()

    abstract fun joinChatRoom(roomID: String)

    abstract fun leaveGlobleChatRoom()

    abstract fun leaveChatRoom(roomID: String)

    abstract fun sendMessageInChatRoom(msg: String, roomID: String)

    abstract fun joinGroup(roomID: String)

    abstract fun leaveGroup(roomID: String)

    abstract fun sendMessageInGroup(msg: String, roomID: String)

    abstract fun loginEM()

    abstract fun logoutEM()

    abstract fun bindChatRoom(channel: String, emRoomID: String)

    // The names the callers use (sign-out, token expiry, ChatRoomService) for the members above.

    fun logout() = logoutEM()

    /**
     * Binds the room's IM chat to the room, so its messages reach the room screen.
     */
    fun joinRoom(roomId: String, groupId: String) = bindChatRoom(roomId, groupId)

    /**
     * startListen and stopListen join and leave the global chat room, not a per-room one.
     */
    fun startListen() = joinGlobleChatRoom()

    fun stopListen() = leaveGlobleChatRoom()

    fun quitGroup(groupId: String) = leaveGroup(groupId)
}
