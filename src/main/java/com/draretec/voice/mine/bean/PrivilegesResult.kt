package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/vipright (the VIP privileges).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class PrivilegesResult
