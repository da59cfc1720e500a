package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/streamerlevel (the anchor levels).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class AnchorLevelsBean
