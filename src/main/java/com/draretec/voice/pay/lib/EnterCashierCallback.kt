package com.draretec.voice.pay.lib

/**
 * Des:支付回调
 */
interface EnterCashierCallback {

    /***
     * 支付成功
     */
    fun onPaySuccess(price: String)

    /***
     * 支付失败
     */
    fun onPayFailed()

    /***
     * 取消支付
     */
    fun onPayCanceled()

    /***
     * 退出收银台
     */
    fun callExit()
}
