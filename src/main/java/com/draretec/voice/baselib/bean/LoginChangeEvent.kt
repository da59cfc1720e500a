package com.draretec.voice.baselib.bean

/**
 * Posted on EventBus when the user signs in (true) or the session ends (false).
 */
class LoginChangeEvent(val login: Boolean)
