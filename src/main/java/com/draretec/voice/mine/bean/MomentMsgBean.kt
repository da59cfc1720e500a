/*
 * Holds one interaction as parsed from the answer. type is kept as a string, so checks compare it
 * with "1" and "2", and comment_content matters only for comments.
 */
package com.draretec.voice.mine.bean

import com.draretec.voice.baselib.bean.SyMomentBean
import com.draretec.voice.baselib.bean.SyUserBean

/**
 * One interaction on the user's moment (/ucenter/moment/listinteractive): type "1" a comment
 * (comment_content), "2" a like; userinfo_comment is who did it, interact_count the unread ones.
 */
class MomentMsgBean {
    var type: String? = ""
    var moment: SyMomentBean? = null
    var userinfo_comment: SyUserBean? = null
    var comment_content: String? = ""
    var interact_count: Int = 0
    var interact_time: String? = ""
}
