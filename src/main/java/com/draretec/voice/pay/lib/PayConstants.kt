package com.draretec.voice.pay.lib

/**
 * Des:支付常量
 */
object PayConstants {
    /***
     * 付款方式 : 支付宝
     */
    const val PAY_TYPE_ALIPAY = 1
    /***
     * 付款方式 : 微信
     */
    const val PAY_TYPE_WEIXIN = 2

}
