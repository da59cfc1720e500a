/*
 * Wraps one page of the users who liked a moment; list is null when the answer carries none.
 */
package com.draretec.voice.mine.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * Answer of ucenter/moment/listmomentlike (who liked a moment): a page of users.
 */
class MomentLikeListBean {
    var list: List<SyUserBean>? = null
}
