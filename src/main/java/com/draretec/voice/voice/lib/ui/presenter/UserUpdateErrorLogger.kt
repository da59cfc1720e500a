/*
 * RxJava error consumer for the profile update and user-info refresh; passes each throwable's
 * message to LogUtils2.e.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2

import io.reactivex.functions.Consumer

internal object UserUpdateErrorLogger: Consumer<Throwable> {

    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        LogUtils2.e(e.message)
    }
}
