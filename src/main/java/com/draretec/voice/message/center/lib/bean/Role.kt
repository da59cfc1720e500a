package com.draretec.voice.message.center.lib.bean

object Role {

    const val ATTR = "role"
    /**
     * Role code 0 is the audience; 1 to 3 and 13 to 15 are the other roles, with no overlap.
     */
    const val OW = 1//房主--廊主
    const val ADMIN = 2//总管
    const val MODEL = 3//模特
    const val AUDIENCE = 0//观众
    const val DIRECTOR = 13//麦位管理员
    const val SPREKER = 14//上麦人员
    const val REQUESTER = 15//排麦人员

}
