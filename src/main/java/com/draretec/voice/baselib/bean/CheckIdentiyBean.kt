package com.draretec.voice.baselib.bean

/**
 * The real-name check's answer: auth_model 0 none, 1 in review, 2 verified (as SyUserBean's).
 */
class CheckIdentiyBean {
    var auth_model: Int = 0
}
