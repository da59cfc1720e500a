/*
 * Holds the fields of the sign-in answer, and its toString leaves out em_password.
 */
package com.draretec.voice.baselib.bean

/**
 * The answer to a mobile sign-in (code, password or new password): the session token, the IM
 * account, and whether the profile still has to be filled in (a new account).
 */
class DoLoginBean {
    var accesstoken: String = ""
    var em_username: String = ""
    var em_password: String = ""
    var need_next_step: Boolean = false

    /**
     * em_password is not printed, so logging the bean does not show it.
     */
    override fun toString(): String =
            "DoLoginBean(accesstoken=$accesstoken, em_username=$em_username, need_next_step=$need_next_step)"
}
