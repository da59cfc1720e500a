/*
 * encrypt draws a fresh 16-byte IV for each call, so the same input gives different output each
 * time; the receiver splits off the first 16 decoded bytes as the IV. An 11-byte input pads to one
 * 16-byte block, giving 32 bytes and 44 Base64 characters.
 */
package com.draretec.voice.baselib.util

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts values the server must not receive in the clear (the mobile number at sign-in):
 * AES-128/CBC/PKCS5 with a key shared with the server, a random IV in front of the cipher text,
 * all Base64 (no wrap). The local server (stubs/server ApiServer) decrypts with the same key.
 */
object CryptoUtils {

    private val KEY = "SyVoiceMobileKey".toByteArray(Charsets.UTF_8)
    private val random = SecureRandom()

    fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY, "AES"), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
