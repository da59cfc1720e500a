/*
 * Wraps the props on sale in a list that starts empty.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /sales/prop/list (the props on sale).
 */
class DressPropResult {
    var list: List<DressPropBean> = emptyList()
}
