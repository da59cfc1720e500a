/*
 * Callback that receives a failure described as a single message string.
 */
package com.draretec.voice.permission

/** 错误回调 */
interface ErrorListener {
    fun onError(error: String)
}
