/*
 * A plain holder; id is the value buyIntegral sends to buy this package.
 */
package com.draretec.voice.mine.bean

/** One integral package: its id, the integral it gives and its price in coins. */
class IntegralMenuBean {
    var id: Int = 0
    var integral: Int = 0
    var coin: Int = 0
}
