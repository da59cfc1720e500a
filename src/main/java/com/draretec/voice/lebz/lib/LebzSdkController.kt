/*
 * Wraps the LbzApi SDK in a lazily created singleton that configures it, launches a game and
 * passes auth, payment and share results back to it. initLebz stores the context and app id first.
 * requestLebzTicket fetches a ticket and hands it to lebzPlayGame, which sets the ticket, opens
 * the game and registers the login, pay and share callbacks. The pay callback uses the stored
 * context and channel to open the charge screen.
 */
package com.draretec.voice.lebz.lib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.le.lebz.api.LbzApi
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.base.BaseHttpLoader
import io.reactivex.functions.Consumer

class LebzSdkController private constructor() {

    private val TAG = LebzSdkController::class.java.simpleName

    private val DRARETEC_APPID = "5"
    private var isShare = false
    private var isLogin = false

    /**
     * Channel id passed to the charge screen; it is "0" until initLebz replaces it with the app id
     * or initChannel sets another.
     */
    private var mChannelID = "0"

    @SuppressLint("StaticFieldLeak")

    private var mContext: Context? = null


    companion object {
        /**
         * The first check runs without a lock, so Volatile lets it see an instance published by
         * another thread; the second check inside synchronized stops two threads from each
         * creating one.
         */
        @Volatile
        private var instance: LebzSdkController? = null

        fun getInstance(): LebzSdkController =
            instance ?: synchronized(this) {
                instance ?: LebzSdkController().also { instance = it }
            }
    }


    /**
     * Does nothing when offline. A response with null data is ignored, and any error is shown as a
     * toast with its message.
     */
    fun requestLebzTicket(url: String) {
        if (NetworkUtils2.isNetworkAvailable())
            BaseHttpLoader.observeSync(LebzApi.getLebzTicket())
                .subscribe(Consumer {
                    it.data?.let { data ->
                        Log.e(TAG, "${data.ticket}---${data.lebzuserid}----${data.userid}")
                        lebzPlayGame(url, data.ticket)
                    }
                }, Consumer { ToastUtils2.show(it.message) })
    }


    /**
     * 1.初始化sdk
     * 获取appId
     */
    fun initLebz(context: Context) {
        this.mContext = context

        // The channel is then set to this same app id, so a value set earlier through initChannel
        // is overwritten.
        LbzApi.initConfig(context, DRARETEC_APPID, true)
        LbzApi.setWeiXinPayModel("1")
        LbzApi.setApiType("1")

        initChannel(DRARETEC_APPID)

    }

    fun initChannel(channel: String) {
        this.mChannelID = channel
    }

    /**
     * 2.注册登录回调
     *
     */
    fun lebzUserAuth() {
        LbzApi.registerLoginAuth(object : LbzApi.ILoginCallBack {
            // The auth hook has an empty body, so an auth request from the SDK triggers nothing
            // here.
            override fun doAuth(fragmentActivity: Activity?) {
            }
        })
    }

    fun setLebzUserInfo(ticket: String) {
        LbzApi.setTicket(ticket)
    }

    /**
     * 授权失败
     *
     */
    fun authFailCallback(error: String) {
        if (isLogin) {
            LbzApi.authFailCallback(error)
        }

    }

    /**
     * 未授权回调
     */
    fun authCancelCallBack() {
        if (isLogin) {
            LbzApi.authCancelCallBack()
        }
    }

    fun lebzPlayGame(url: String, ticket: String) {

        lebzUserAuth()
        // An empty url falls back to the built-in default address; the pay and share callbacks are
        // registered again on every call.
        val currentUrl = if (TextUtils.isEmpty(url)) "https://lebz.le.com" else url
        LbzApi.setTicket(ticket)
        LbzApi.playGame(currentUrl)
        setLebzPay()
        setLebzShare()
    }

    private fun setLebzShare() {
        LbzApi.registerShare(object : LbzApi.ShareCallBack {
            override fun doShare(fragmentActivity: Activity?, relativeLayout: ViewGroup?, string: String?, strings: Array<out String>?) {
                Log.e("Lebz", "doShare-$fragmentActivity---$relativeLayout---$string")

            }
        })
    }

    /**
     * 3.注销
     */
    fun lebzLogout() {
        LbzApi.lbzLogout()
    }

    /**
     * 4.注册充值回调
     */
    fun setLebzPay() {
        Log.e("Lebz", "setLebzPay-")

        LbzApi.registerWeiXinPay(object : LbzApi.IWeiXinPayCallBack {
            override fun doWXPay(fragmentActivity: Activity?, string: String?) {
                Log.e("Lebz", "doWXPay-$string")
                // Opens the charge screen only if initLebz has already stored a context.
                mContext?.let { AppUtil.goChargeActivity(it, mChannelID) }


            }
        })
    }

    /**
     * 充值成功
     */
    fun setLebzPaySuccess() {
        // Success, failure and cancel all go through paySuccessCallback and differ only in the
        // code passed.
        LbzApi.paySuccessCallback(200)
    }

    /**
     * 充值失败
     */
    fun setLebzPayFail() {
        LbzApi.paySuccessCallback(400)
    }

    /**
     * 充值取消
     */
    fun setLebzPayCance() {
        LbzApi.paySuccessCallback(300)
    }

    /**
     * 分享结果回调
     */
    fun setLebzShareSuccess(channel: String) {
        Log.e("Lebz", "setLebzShareSuccess-$isShare$channel")
        // Reports only while isShare is set and then clears it, so a second result for the same
        // share is dropped; the fail and cancel methods follow the same rule.
        if (isShare) {
            LbzApi.shareSuccess(channel)
            isShare = false
        }
    }

    fun setLebzShareFail(channel: String) {
        Log.e("Lebz", "setLebzShareFail-$isShare$channel")
        if (isShare) {
            LbzApi.shareFail(channel)
            isShare = false
        }
    }


    fun setLebzShareCance(channel: String) {
        Log.e("Lebz", "setLebzShareCance-$isShare$channel")
        if (isShare) {
            LbzApi.shareCancel(channel)
            isShare = false
        }
    }
}
