package com.draretec.voice.mine.bean

/**
 * Answer of /sales/prop/list (the props on sale).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class DressPropResult
