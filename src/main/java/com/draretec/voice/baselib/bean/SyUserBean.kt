package com.draretec.voice.baselib.bean

/**
 * 游客id
 */
const val USERID_VISITOR = 1000000000
/**
 * 游客姓名
 */
const val USERNAME_VISITOR = "星河游客"
