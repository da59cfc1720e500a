package com.draretec.voice.baselib.bean

/**
 * The signed-in user's system messages, newest first (GET /ucenter/user/sysmsg).
 */
class SystemMessageList(var list: List<SystemMessage>? = null)

/**
 * One system message; jump_type 0 opens nothing, 1 opens jump_url in the app's web view, 2 in the
 * browser; create_time is "yyyy-MM-dd HH:mm:ss".
 */
class SystemMessage(var message: String? = null, var jump_type: Int = 0, var jump_url: String = "", var create_time: String? = null)
