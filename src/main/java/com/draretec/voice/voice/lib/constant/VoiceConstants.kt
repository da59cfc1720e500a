package com.draretec.voice.voice.lib.constant

/**
 * Keys of the voice screens' extras.
 */
object VoiceConstants {
    /** The user whose fan rank RankListActivity shows; it reads the id under the room id key. */
    val RANK_USER_ID = RoomConstants.ROOM_KEY_ROOM_ID
}
