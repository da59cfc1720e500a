/*
 * Carries an integer code with an optional message.
 */
package com.draretec.voice.network.exception

/**
 * A failed request: the server's non-zero code and message, or one of CustomException's codes.
 */
class ApiException(val code: Int, override val message: String?) : Exception(message) {

    /**
     * Shows both the code and the message, for logs.
     */
    override fun toString(): String = "ApiException(code=$code, message=$message)"
}
