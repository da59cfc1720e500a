/*
 * Two plain holders for a comment page. The list bean repeats the moment's head fields beside one
 * page of SyCommentBean comments.
 */
package com.draretec.voice.baselib.bean

/**
 * A page of a moment's comments, with the moment's own head (author, like state and counts).
 */
class SyMomentCommentListBean {
    var momentsid: Int = 0
    var currentUser: SyUserBean? = null
    var like: Boolean = false
    var like_quantity: Int = 0
    var comment_quantity: Int = 0
    var streamer_roomid: Int = 0
    var list: List<SyCommentBean>? = null
}

/**
 * One comment: its writer, text and time; type 1 a comment on the moment, 0 a reply to
 * reply_user's comment (CommonConstants.CommentType).
 */
class SyCommentBean {
    var contentid: Int = 0
    /**
     * Starts at 1, a comment on the moment, until it is set.
     */
    var type: Int = 1
    var content: String? = ""
    var create_time: String? = ""
    var userinfo: SyUserBean? = null
    var reply_user: SyUserBean? = null
}
