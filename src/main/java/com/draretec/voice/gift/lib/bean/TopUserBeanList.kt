package com.draretec.voice.gift.lib.bean

/**
 * The answer of GiftService's TopUserBeanList calls; nothing in the build reads its fields yet.
 */
class TopUserBeanList
