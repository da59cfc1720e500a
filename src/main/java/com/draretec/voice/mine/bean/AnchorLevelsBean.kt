/*
 * Wraps the level list, which starts empty until the answer is parsed.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/streamerlevel (the anchor levels), lowest level first.
 */
class AnchorLevelsBean {
    var list: List<AnchorLevelBean> = emptyList()
}
