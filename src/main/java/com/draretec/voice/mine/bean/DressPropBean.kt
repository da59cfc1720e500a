package com.draretec.voice.mine.bean

/**
 * Answer of /sales/prop/buy (the bought or given prop).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class DressPropBean
