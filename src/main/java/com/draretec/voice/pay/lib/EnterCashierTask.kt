/*
 * Turns a stored order into a key=value trade string and hands it to the LePay SDK, either through
 * the full cashier (start) or the direct-pay flow (startSimple). Both flows convert the SDK's
 * ELePayState results into calls on the shared EnterCashierCallback field. The order bean must be
 * set before either start method runs, because generateTradeInfo dereferences it with !!.
 * startSimple clears the callback once a result is final, so the callback has to be set again
 * before the next payment.
 */
package com.draretec.voice.pay.lib

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.letv.lepaysdk.ELePayCountry
import com.letv.lepaysdk.ELePayState
import com.letv.lepaysdk.LePay
import com.letv.lepaysdk.LePayApi
import com.letv.lepaysdk.LePayConfig
import com.draretec.voice.baselib.util.LogUtils2
import org.apache.http.message.BasicNameValuePair

class EnterCashierTask(context: Context) {
    private val TAG = "EnterCashierTask"

    private var mContext: Context = context
    /**
     * Source of every trade parameter; it stays null until setmOrderResultBean is called, and
     * starting a payment before then throws.
     */
    private var mOrderResultBean: com.draretec.voice.pay.lib.OrderResultBean? = null
    /**
     * While this is null, SDK results are only logged; startSimple resets it to null after a final
     * state.
     */
    private var mEnterCashierCallback: EnterCashierCallback? = null
    fun setmOrderResultBean(mOrderResultBean: com.draretec.voice.pay.lib.OrderResultBean) {
        this.mOrderResultBean = mOrderResultBean
    }

    fun setmEnterCashierCallback(mEnterCashierCallback: EnterCashierCallback) {
        this.mEnterCashierCallback = mEnterCashierCallback
    }

    /**
     * Builds the config with the timer hidden, the country set to CN and the caller's half-pay
     * flag, and keeps the SDK's default title when cashierTitle is empty; initConfig is called
     * before doPay on every call.
     */
    fun start(hasHalfPay: Boolean, cashierTitle: String) {
        val tradeInfo = generateTradeInfo()
        LogUtils2.log(TAG, "tradeInfo : $tradeInfo")
        val config = LePayConfig()
        //不显示计时器
        config.hasShowTimer = false
        //选择国家: 中国
        config.eLePayCountry = ELePayCountry.CN
        config.hasHalfPay = hasHalfPay
        //设置收银台标题
        if (!TextUtils.isEmpty(cashierTitle)) {
            config.lepaymentCenterTitle = cashierTitle
        }
        LePayApi.initConfig(mContext, config)
        LePayApi.doPay(mContext, tradeInfo, object : LePay.ILePayCallback {
            override fun payResult(status: ELePayState?, message: String?) {
                LogUtils2.log(TAG, "payResult status: $status message: $message")
                // Without a callback there is nobody to notify, so the result is dropped after
                // logging.
                if (mEnterCashierCallback == null) {
                    return
                }
                // NONETWORK, NONE and FAILT all count as failure, OK as success and CANCEL as
                // cancel; any other state, including null, is ignored, and unlike startSimple this
                // flow never clears the callback.
                when (status) {
                    /***
                     * 无网络
                     */
                    ELePayState.NONETWORK,
                    ELePayState.NONE,
                    /***
                     * 支付插件失败
                     */
                    ELePayState.FAILT -> {
                        mEnterCashierCallback?.onPayFailed()
                    }
                    /***
                     * 支付成功
                     */
                    ELePayState.OK -> {
                        // The SDK message is passed on as the price; a null message with OK throws
                        // at the !! before the callback runs.
                        mEnterCashierCallback?.onPaySuccess(message!!)
                    }
                    /***
                     * 取消支付
                     */
                    ELePayState.CANCEL -> {
                        mEnterCashierCallback?.onPayCanceled()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * 乐视简化支付
     * payChannelId 为 1 时使用支付渠道 8，其它使用支付渠道 24
     */
    fun startSimple(payChannelId: Int) {
        val tradeInfo = generateTradeInfo()
        // Maps the caller's id to a channel string, for example 1 gives "8", and 2 or any other
        // value gives "24".
        var id = "24"
        if (payChannelId == 1) {
            id = "8"
        }
        LogUtils2.log(TAG, "createGetdirectpay payChannelId： $id")
        // The cast requires the task to have been built with an Activity context; otherwise it
        // throws ClassCastException before the SDK is reached.
        LePayApi.createGetdirectpay(mContext as Activity, id, tradeInfo, object : LePay.ILePayCallback {
            override fun payResult(status: ELePayState?, message: String?) {
                LogUtils2.log(TAG, "payResult status: $status message: $message")
                LogUtils2.log(TAG, "mEnterCashierCallback == null ? :${mEnterCashierCallback == null}")
                if (mEnterCashierCallback == null) {
                    return
                }
                // This mapping differs from start: REINIT also means failure, and NONE means the
                // user left the cashier, which is reported through callExit rather than
                // onPayFailed.
                when (status) {
                    /***
                     * 无网络
                     */
                    ELePayState.NONETWORK,
                    ELePayState.REINIT,
                    /***
                     * 支付插件失败
                     */
                    ELePayState.FAILT -> {
                        mEnterCashierCallback?.onPayFailed()
                    }
                    /***
                     * 支付成功
                     */
                    ELePayState.OK -> {
                        mEnterCashierCallback?.onPaySuccess(message!!)
                    }
                    /***
                     * 取消支付
                     */
                    ELePayState.CANCEL -> {
                        mEnterCashierCallback?.onPayCanceled()
                    }
                    /***
                     * 退出收银台
                     */
                    ELePayState.NONE -> {
                        mEnterCashierCallback?.callExit()
                    }
                    ELePayState.WAITTING -> {

                    }
                    else -> {
                    }
                }
                // WAITTING and SHOWMODE are intermediate, so the callback is kept for the result
                // that follows; any other state, null included, ends the session and later results
                // are only logged.
                if (status != ELePayState.WAITTING && status != ELePayState.SHOWMODE) {
                    mEnterCashierCallback = null
                }
            }
        })
    }

    /**
     * 生成请求交易信息
     */
    private fun generateTradeInfo(): String {
        return requestCashierUrl(mOrderResultBean!!)
    }

    /**
     * description:生成简化有密交易信息请求参数
     */
    fun requestCashierUrl(resultBean: com.draretec.voice.pay.lib.OrderResultBean): String {
        // Entries are added in a fixed order, and that order becomes the order of the query string
        // because getSimpleQueryUrl keeps the first occurrence of each key.
        val entitys = ArrayList<BasicNameValuePair>()
        entitys.add(BasicNameValuePair("user_id", resultBean.getUser_id()))
        entitys.add(BasicNameValuePair("user_name", resultBean.getUser_name()))
        entitys.add(BasicNameValuePair("version", resultBean.getVersion()))
        entitys.add(BasicNameValuePair("service", resultBean.getService()))
        entitys.add(BasicNameValuePair("merchant_business_id", resultBean.getMerchant_business_id()))
        entitys.add(BasicNameValuePair("notify_url", resultBean.getNotify_url()))
        entitys.add(BasicNameValuePair("call_back_url", resultBean.getCall_back_url()))
        entitys.add(BasicNameValuePair("merchant_no", resultBean.getMerchant_no()))
        entitys.add(BasicNameValuePair("out_trade_no", resultBean.getOut_trade_no()))
        entitys.add(BasicNameValuePair("price", resultBean.getPrice()))
        entitys.add(BasicNameValuePair("currency", resultBean.getCurrency()))
        entitys.add(BasicNameValuePair("pay_expire", resultBean.getPay_expire()))
        entitys.add(BasicNameValuePair("product_id", resultBean.getProduct_id()))
        entitys.add(BasicNameValuePair("product_name", resultBean.getProduct_name()))
        entitys.add(BasicNameValuePair("isContinuousmonth", resultBean.isContinuesmonth()))
        entitys.add(BasicNameValuePair("product_desc", resultBean.getProduct_desc()))
        entitys.add(BasicNameValuePair("timestamp", resultBean.getTimestamp()))
        entitys.add(BasicNameValuePair("key_index", resultBean.getKey_index()))
        entitys.add(BasicNameValuePair("input_charset", resultBean.getInput_charset()))
        entitys.add(BasicNameValuePair("app_id", resultBean.getApp_id()))
        entitys.add(BasicNameValuePair("ip", resultBean.getIp()))
        entitys.add(BasicNameValuePair("sign", resultBean.getSign()))
        entitys.add(BasicNameValuePair("sign_type", resultBean.getSign_type()))
        entitys.add(BasicNameValuePair("product_urls", resultBean.getProduct_url()))
        entitys.add(BasicNameValuePair("isquick", resultBean.is_quick()))

        return getSimpleQueryUrl(entitys)
    }

    /**
     * description：将请求参数拼接为 key=value&key=value 形式，忽略空值和重复的键
     */
    fun getSimpleQueryUrl(list: List<BasicNameValuePair>): String {
        // For example, [("a"," 1"), ("b",""), ("a","2")] appends "a=1&", skips b because its value
        // is empty, skips the second a as a repeat, and returns "a=1".
        val strBuilder = StringBuilder()
        try {
            val keys = ArrayList<String>()
            for (item in list) {
                val key = item.name
                val value = item.value
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (!keys.contains(key)) {
                        keys.add(key.trim())
                        strBuilder.append(key.trim())
                        strBuilder.append("=")
                        strBuilder.append(value.trim())
                        strBuilder.append("&")
                    }
                }
            }
            var str = strBuilder.toString()

            if (!TextUtils.isEmpty(str)) {
                // Drops the single trailing "&" left by the loop; when every pair was skipped, the
                // builder is empty and the method falls through to "".
                str = str.substring(0, str.length - 1)
                return str
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached on an empty result or after an exception, so callers get "" rather than a
        // partial string.
        return ""
    }

}
