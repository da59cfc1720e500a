/*
 * Models one property answer: a string key with an integer value.
 */
package com.draretec.voice.network.result

/**
 * A per-user property kept by the server (e.g. bee_firstlogin).
 */
class PropertyResult {
    var key: String = ""
    var value: Int = 0
}
