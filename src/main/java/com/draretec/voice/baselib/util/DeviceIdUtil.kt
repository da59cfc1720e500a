/*
 * Hashes a device id string with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.draretec.voice.baselib.util

import java.security.MessageDigest

object DeviceIdUtil {

    /**
     * The device id the server sees: the MD5 of the general device id, in lower-case hex.
     */
    fun getDeviceIdMd5(deviceId: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(deviceId.toByteArray())
        // %02x pads each byte to two digits, so byte 0x0a gives "0a".
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
