/*
 * Both balances are kept as strings, and each is null when the answer omits it.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /sales/wallet (the user's wallet): the coin balance (top-up, wallet, integral
 * recharge) and the shine balance (wallet).
 */
class MyWalletBean {
    var coin_amount: String? = null
    var shine_amount: String? = null
}
