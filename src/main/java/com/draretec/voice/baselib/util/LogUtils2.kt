package com.draretec.voice.baselib.util

import android.util.Log

/**
 * App-wide logging through android.util.Log under one default tag.
 */
object LogUtils2 {

    private const val TAG = "SyVoice"

    fun log(msg: String?) {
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

    fun info(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun infoTag(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun e(e: Throwable?) {
        Log.e(TAG, e?.message, e)
    }

    fun error(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
