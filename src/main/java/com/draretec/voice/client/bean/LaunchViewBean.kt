/*
 * Plain data holder for the startup answer. The default type 0 matches no tap action, and toString
 * lists all three fields for logging.
 */
package com.draretec.voice.client.bean

/**
 * Launch info from /app/startup: the splash ad image and what a tap on it opens
 * (type 1: the web page at value, type 2: the room whose id is value; other types: nothing).
 */
class LaunchViewBean {
    var type: Int = 0
    var value: String? = null
    var imageUrl: String? = null

    override fun toString(): String = "LaunchViewBean(type=$type, value=$value, imageUrl=$imageUrl)"
}
