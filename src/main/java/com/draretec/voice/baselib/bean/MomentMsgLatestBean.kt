package com.draretec.voice.baselib.bean

/**
 * The latest likes and comments on the user's moments, as the Messages tab shows them beside the
 * system messages; no call of this build answers it yet (the moments' interactions are their own).
 */
class MomentMsgLatestBean
