package com.draretec.voice.gift.lib.bean

/**
 * The answer of GiftService's getCoinCount: the user's coins.
 */
class CoinResult(var coin_amount: Long = 0)
