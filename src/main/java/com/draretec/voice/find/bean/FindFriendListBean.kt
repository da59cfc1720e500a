/*
 * The list is null when the answer has no list.
 */
package com.draretec.voice.find.bean

/** The cards of /app/soundtone/match. */
class FindFriendListBean {
    var list: List<FindFriendBean>? = null
}
