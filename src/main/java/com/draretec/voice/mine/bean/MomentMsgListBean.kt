package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/moment/listinteractive (likes and comments on the user's moments).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class MomentMsgListBean
