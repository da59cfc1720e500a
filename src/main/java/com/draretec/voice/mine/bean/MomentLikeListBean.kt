package com.draretec.voice.mine.bean

/**
 * Answer of ucenter/moment/listmomentlike (who liked a moment).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class MomentLikeListBean
