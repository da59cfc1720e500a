/*
 * Error consumer for user-info fetches that discards the throwable without logging it.
 */
package com.draretec.voice.voice.lib.service

import io.reactivex.functions.Consumer

object UserInfoFailure : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onUserInfoError(throwable)
    }

    private fun onUserInfoError(error: Throwable) {}
}
