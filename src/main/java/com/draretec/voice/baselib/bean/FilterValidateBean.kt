/*
 * Holds a single flag that starts false, so the text reads as not passed until a parsed value sets
 * it true.
 */
package com.draretec.voice.baselib.bean

/**
 * Answer of the text filter (UserApi.filterMessage): validate is false when the text holds a
 * sensitive word.
 */
class FilterValidateBean {
    var validate: Boolean = false

    override fun toString(): String = "FilterValidateBean(validate=$validate)"
}
