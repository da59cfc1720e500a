/*
 * Plain holder filled from the host sign-in answer. Each string starts empty and each flag starts
 * false until it is set.
 */
package com.draretec.voice.baselib.bean

/**
 * Answer of the host user's sign-in (letvLogin): the session token and IM credentials, or
 * need_mobile when the account still has to bind a mobile number.
 */
class LetvLoginBean {
    var need_mobile: Boolean = false
    var accesstoken: String = ""
    var em_username: String = ""
    var em_password: String = ""
    /** The profile has not been filled in yet (third-party sign-in, ChatRoomLoginActivity). */
    var need_info: Boolean = false
}
