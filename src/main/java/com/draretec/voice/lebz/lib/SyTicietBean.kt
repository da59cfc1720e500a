/*
 * Mutable holder; the ticket and each id start empty until filled.
 */
package com.draretec.voice.lebz.lib

/** /ucenter/lebz/ticket: the game centre's ticket of the signed-in user and the two user ids. */
class SyTicietBean {
    var ticket: String = ""
    var lebzuserid: String = ""
    var userid: String = ""
}
