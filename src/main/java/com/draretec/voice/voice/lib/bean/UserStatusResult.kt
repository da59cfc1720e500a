package com.draretec.voice.voice.lib.bean

/** A user's state in a room: role, muted (silence 1) and removed (goout 1). */
data class UserStatusResult(var role: Int = 0, var silence: Int = 0, var goout: Int = 0)
