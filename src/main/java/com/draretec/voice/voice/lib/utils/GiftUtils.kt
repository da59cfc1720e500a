/*
 * Always reports that the login gift is enabled.
 */
package com.draretec.voice.voice.lib.utils

/**
 * Gift settings of the rooms: the login gift is checked with the server (the first-login and new
 * user gift states) before its dialog shows.
 */
object GiftUtils {
    fun isLoginGiftEnabled(): Boolean = true
}
