/*
 * Page holder whose list stays null until the answer fills it.
 */
package com.draretec.voice.baselib.bean

/**
 * One page of a user's visitors (the visit track): {"list":[SyUserBean, ...]}; update_time is when
 * each one visited.
 */
class UserTrackListBean {
    var list: List<SyUserBean>? = null
}
