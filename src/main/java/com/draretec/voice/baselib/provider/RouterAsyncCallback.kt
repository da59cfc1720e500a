/*
 * Four callbacks: start, a nullable result map on success, an error message on failure, and
 * finish.
 */
package com.draretec.voice.baselib.provider

/**
 * Result of a route call that finishes later; RouterAsyncCallbackWrapper calls it in order.
 */
interface RouterAsyncCallback {

    fun onStart()

    fun onSuccess(result: Map<String, Any>?)

    fun onFailed(error: String)

    fun onFinish()
}
