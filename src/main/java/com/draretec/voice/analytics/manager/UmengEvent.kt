/*
 * Declares a single event ID constant, TEST, whose value is test.
 */
package com.draretec.voice.analytics.manager

object UmengEvent {
    /**
     * 测试
     */
    const val TEST = "test"
}
