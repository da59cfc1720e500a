/*
 * Singleton no-argument function whose invocation does nothing, with the same shape as
 * EmptyAction.
 */
package com.draretec.voice.voice.lib.service

/**
 * 空回调
 */
object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
