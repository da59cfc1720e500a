/*
 * Singleton no-op callback: invoking it does nothing and returns Unit.
 */
package com.draretec.voice.voice.lib.service

/**
 * 空回调
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
