package com.draretec.voice.gift.lib.bean

/**
 * The answer of GiftService's RandomGift calls; nothing in the build reads its fields yet.
 */
class RandomGiftResult
