/*
 * A plain holder parsed from a prop's pricelist; SelectDayAdapter shows its duration.
 */
package com.draretec.voice.mine.bean

/** One way to buy a prop: duration days for price coins. */
class PriceBean {
    var duration: Int = 0
    var price: Int = 0
}
