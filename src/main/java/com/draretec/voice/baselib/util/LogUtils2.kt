/*
 * Thin wrappers over android.util.Log at info, debug and error level, each taking an explicit tag
 * or falling back to the shared TAG.
 */
package com.draretec.voice.baselib.util

import android.util.Log

/**
 * App-wide logging through android.util.Log under one default tag.
 */
object LogUtils2 {

    private const val TAG = "SyVoice"

    fun log(msg: String?) {
        // Kotlin's toString on a null message yields "null", so Log always gets a string.
        Log.i(TAG, msg.toString())
    }

    fun log(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun debug(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun info(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun infoTag(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    /**
     * The first value is the tag when there are several.
     */
    fun i(vararg msg: Any?) {
        // Example: i("Room", "joined", 3) logs "joined 3" under tag Room; i("hello") logs under
        // TAG; no values logs an empty line under TAG.
        if (msg.size > 1) Log.i(msg[0].toString(), msg.drop(1).joinToString(" ")) else Log.i(TAG, msg.joinToString(" "))
    }

    /**
     * Like i, at debug level: the first value is the tag when there are several.
     */
    fun b(vararg msg: Any?) {
        if (msg.size > 1) Log.d(msg[0].toString(), msg.drop(1).joinToString(" ")) else Log.d(TAG, msg.joinToString(" "))
    }

    fun e(e: Throwable?) {
        // Passing the Throwable makes Log append its stack trace after the message.
        Log.e(TAG, e?.message, e)
    }

    fun error(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun error(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun pLog(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun dTag(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun eTag(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun log(t: Throwable?) = e(t)

    fun logError(t: Throwable?) = e(t)

    /**
     * Like log and logError, d with a Throwable goes to e and so logs at error level, unlike d
     * with a String.
     */
    fun d(t: Throwable?) = e(t)
}
