/*
 * Fields missing from the answer read as 0 or empty; sum defaults to 0.
 */
package com.draretec.voice.gift.lib.bean

/**
 * One user of a gift rank: sum is the value of the gifts counted for them.
 */
class TopUserBean {
    var userid: Int = 0
    var username: String = ""
    var avatar_imgurl: String = ""
    var avatarbox: Int = 0
    var gender: Int = 0
    var age: Int = 0
    var level: Int = 0
    var is_streamer: Int = 0
    var streamer_level: Int = 0
    /**
     * A Long, so large gift totals do not overflow an Int.
     */
    var sum: Long = 0
}
