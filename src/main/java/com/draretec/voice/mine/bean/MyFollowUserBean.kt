/*
 * Pairs a user with the picker's selection flag, which starts false.
 */
package com.draretec.voice.mine.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A followed user in the friend picker (MyFollowActivity), and whether the row is picked. */
class MyFollowUserBean(var syUser: SyUserBean?) {
    var isSelect: Boolean = false
}
