package com.draretec.voice.voice.lib.bean

/**
 * Who took what from a group red packet; after a grab also the coins taken, the shares left and the
 * packet's owner.
 */
data class ReceivedRedPackBean(var list: List<Any>? = null, var coins: Int = 0, var redbag_nums: Int = 0, var owner_id: Int = 0)
