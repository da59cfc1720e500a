package com.draretec.voice.message.center.lib.bean

//pk 状态
const val PK_STATUS_OPEN = 1
/**
 * PK status is 1 when open and 2 when closed; no zero value is defined here.
 */
const val PK_STATUS_CLOSE = 2
