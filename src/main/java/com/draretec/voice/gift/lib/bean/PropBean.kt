package com.draretec.voice.gift.lib.bean

/**
 * A prop of /sales/prop/list (avatar frame or vehicle): its id and animation, the URL of a zip of
 * its frames.
 */
class PropBean {
    var propid: Int = 0
    var name: String = ""
    var animation: String = ""

    override fun toString() = "PropBean(propid=$propid, name=$name, animation=$animation)"
}
