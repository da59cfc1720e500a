/*
 * Declares top-level integer constants for user status codes.
 */
package com.draretec.voice.voice.lib.bean

const val USER_STATUS_DISSAY = 1
const val USER_STATUS_DISJOIN = 1
const val USER_STATUS_CARED = 1
