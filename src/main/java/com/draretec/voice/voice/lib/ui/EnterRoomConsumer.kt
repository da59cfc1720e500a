/*
 * Turns the room response into the room screen's bundle and calls goChatRoom with the flags fixed
 * when the consumer was built, plus the room's own type and lock.
 */
package com.draretec.voice.voice.lib.ui

import android.os.Bundle
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.constant.RoomConstants
import io.reactivex.functions.Consumer

/**
 * Takes the room info ChatRoomActivity fetched: the room goes into the bundle of the room screen,
 * and the activity goes on by the room's type and lock (goChatRoom). Without a room the activity
 * closes.
 */
class EnterRoomConsumer(
    private val activity: ChatRoomActivity,
    private val oldLogin: Boolean,
    private val from: String?,
    private val needPassword: Boolean,
    private val password: String
) : Consumer<HttpResponse<RoomBean>> {

    override fun accept(response: HttpResponse<RoomBean>) {
        val room = response.data
        // A missing room closes the activity without any message.
        if (room == null) {
            activity.finish()
            return
        }
        val bundle = Bundle().apply {
            putString(RoomConstants.ROOM_KEY_ROOM_ID, room.id)
            putString(RoomConstants.ROOM_KEY_ROOM_FROM, from)
            // The whole room goes into the bundle, so the room screen can show it without fetching
            // it again.
            putSerializable(RoomConstants.ROOM_KEY_INTENT_BEAN, room)
        }
        activity.goChatRoom(room.type, needPassword, bundle, oldLogin, password, room.lock)
    }
}
