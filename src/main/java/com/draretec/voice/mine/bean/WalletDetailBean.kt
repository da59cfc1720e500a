/*
 * A plain holder; create_time stays the server's text, and amount is a whole number.
 */
package com.draretec.voice.mine.bean

/** One wallet record (a coin or shine income or outcome): what it was, how much, when. */
class WalletDetailBean {
    var title: String? = null
    var amount: Int = 0
    var create_time: String? = null
}
