/*
 * Wraps each API answer: a code, an optional message and optional typed data.
 */
package com.draretec.voice.network.result

/**
 * The server's answer to every API call: {"code":0,"message":"","data":...}; code 0 is success.
 */
class HttpResponse<T> {
    var code: Int = 0
    var message: String? = ""
    /**
     * Stays null when the answer carries no data, even on success.
     */
    var data: T? = null

    fun isSuccess(): Boolean = code == 0

    override fun toString(): String = "HttpResponse(code=$code, message=$message, data=$data)"
}
