/*
 * Holds one shared integer constant, ID_TITLE_PUSH, set to 1.
 */
package com.draretec.voice.order.bean

object OrderTitleBean {
    const val ID_TITLE_PUSH = 1
}
