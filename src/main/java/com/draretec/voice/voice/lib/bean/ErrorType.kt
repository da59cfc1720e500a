/*
 * A closed set of room-entry failures, so a when over it can cover every case without an else
 * branch.
 */
package com.draretec.voice.voice.lib.bean

/**
 * Why a room could not be entered (the room screens' showError): no room id, the user is barred,
 * no network, a locked, invalid, missing or app-only room, or another refusal.
 */
enum class ErrorType {
    DATA_ERROR, FORBIDDEN, NETWORK_ERROR, ROOM_LOCK, ROOM_INVALID, ROOM_UNEXSIT, ROOM_APP_ONLY, ROOM_ERROR
}
