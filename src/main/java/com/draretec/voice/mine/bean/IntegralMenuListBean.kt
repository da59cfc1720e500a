/*
 * Wraps the integral packages in a list that starts empty.
 */
package com.draretec.voice.mine.bean

/** Answer of /sales/integral/list: the integral packages bought with coins. */
class IntegralMenuListBean {
    var list: List<IntegralMenuBean> = emptyList()
}
