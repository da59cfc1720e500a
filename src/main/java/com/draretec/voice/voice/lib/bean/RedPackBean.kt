package com.draretec.voice.voice.lib.bean

/**
 * A group red packet of a room (the grab list): its id, its owner, the seconds until it opens
 * (negative: open) and the shares left.
 */
data class RedPackBean(var redbag_id: String = "", var owner_id: Int = 0, var owner_name: String = "",
                       var owner_avatar: String = "", var start_time_now_diff: Long = -1, var redbag_nums: Int = 0)
