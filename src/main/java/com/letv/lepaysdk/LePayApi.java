/*
 * Static entry points for payment that check their arguments and then hand the work to the LePay
 * instance obtained from the given context, or to NetworkManager for the cashier lookup. The
 * checks differ by method: the doPay overloads throw a RuntimeException, doPayHW and doHalfPay
 * return silently, and the cashier and direct-pay calls log a message and return. initConfig
 * stores a configuration on the same instance that the pay calls later use.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;

/**
 * 乐视统一支付SDK调用接口类
 */
public class LePayApi {

    /**
     * function:初始化乐视支付配置
     *
     * @param config LePayConfig 配置对象
     */
    public static void initConfig(Context context, LePayConfig config) {
        LePay.getInstance(context).setConfig(config);
    }

    /**
     * function:乐视支付统一接口，包含所有的应用的支付
     *
     * @param context   上下文
     * @param reqstxt   请求的参数
     * @param listener  支付回调接口
     */
    public static void doPay(Context context, String reqstxt,
                             LePay.ILePayCallback listener) {
        // Only context and reqstxt are checked here; a null listener is passed on to payTask.
        if (null == context || TextUtils.isEmpty(reqstxt)) {
            throw new RuntimeException("[context  params callback is null]");
        }
        LePay.getInstance(context).payTask(reqstxt, listener);
    }

    /**
     * function:乐视支付统一接口，包含所有的应用的支付
     *
     * @param context   上下文
     * @param cnhost    请求的域名
     * @param reqstxt   请求的参数
     * @param listener  支付回调接口
     */
    public static void doPay(Context context, String cnhost, String reqstxt,
                             LePay.ILePayCallback listener) {
        if (null == context || TextUtils.isEmpty(reqstxt)) {
            throw new RuntimeException("[context  params callback is null]");
        }
        // The host is set before payTask so that it is in place when the task starts.
        Constants.NetWorkURl.setCNHost(cnhost);
        LePay.getInstance(context).payTask(reqstxt, listener);
    }

    /**
     * function:乐视支付统一接口，包含所有的应用的支付
     *
     * @param context   上下文
     * @param tradeInfo LePayTradeInfo 统一封装的交易对象
     * @param listener  支付回调接口
     */
    public static void doPay(Context context, LePayTradeInfo tradeInfo,
                             LePay.ILePayCallback listener) {
        if (null == context || (tradeInfo == null) || listener == null) {
            throw new RuntimeException("[context,tradeInfo or callback is null]");
        }
        // Ip and service must be filled in before toString, because the request text is built from
        // the object at that point; setting them afterwards would not reach the request.
        tradeInfo.setIp(NetworkUtils.getLocalIpAddress(context));
        tradeInfo.setService("lepay.app.api.show.cashier");
        String reqstxt = tradeInfo.toString();
        LePay instance = LePay.getInstance(context);
        // The trade info's app key is handed to setSign before the task starts.
        instance.setSign(tradeInfo.getApp_key());
        instance.payTask(reqstxt, listener);
    }

    /**
     * function:乐视支付统一接口，包含所有的应用的支付
     *
     * @param context   上下文
     * @param reqstxt   请求的参数
     * @param listener  支付回调接口
     */
    public static void doPayHW(Context context, String reqstxt,
                               LePay.ILePayCallback listener) {
        // On empty input this returns without invoking the listener, so the caller gets no
        // callback at all.
        if (null == context || TextUtils.isEmpty(reqstxt)) {
            return;
        }
        LePay.getInstance(context).payHW(reqstxt, listener);
    }

    /**
     * function:乐视支付半屏收银台
     *
     * @param context   上下文
     * @param reqstxt   请求的参数
     * @param listener  支付回调接口
     */
    public static void doHalfPay(FragmentActivity context, String reqstxt,
                                 LePay.ILePayCallback listener) {
        if (null == context || TextUtils.isEmpty(reqstxt)) {
            return;
        }
        LePay.getInstance(context).doHalfPay(context, reqstxt, listener);
    }

    // 增加获取收银台的信息的接口
    public static void createGetShowcashier(final Context context,
                                            String reqstxt, ILePayNetWorkCallback callback) {
        if (null == context || TextUtils.isEmpty(reqstxt) || callback == null) {
            LOG.logD("传递的参数为空，请检查！");
            return;
        }
        NetworkManager.getInstance(context).createGetShowcashier(reqstxt,callback);
    }
    // 直接支付接口
    public static void createGetdirectpay(final Activity context, String pay_type,
                                          String tx_sn, LePay.ILePayCallback callback) {
        if (null == context || TextUtils.isEmpty(tx_sn) || TextUtils.isEmpty(pay_type) || callback == null) {
            LOG.logD("传递的参数为空，请检查！");
            return;
        }
        LePay.getInstance(context).createGetdirectpay(context, pay_type, tx_sn, callback);

    }

    // 增加获取收银台的信息的接口
    public static void createGetdirectshowCashier(final Activity context,
                                                  String reqstxt, ILePayNetWorkCallback callback) {
        if (null == context || TextUtils.isEmpty(reqstxt) || callback == null) {
            LOG.logD("传递的参数为空，请检查！");
            return;
        }
        // The returned instance is not used; the cashier request goes through a static method on
        // LePay.
        LePay.getInstance(context);
        LePay.createDirectshowCashier(context, reqstxt,
                callback);
    }

    /**
     * This and the two methods after it do no argument checks and pass everything straight to the
     * LePay instance.
     */
    public static void loopOrderState(Activity context, String tx_sn, String appkey, String apisign, int waittime) {
        LePay.getInstance(context).loopOrderState(context, tx_sn, appkey, apisign, waittime);
    }

    public static void destory(Activity context) {
        LePay.getInstance(context).destory(context);
    }

    // 快捷支付验证验证码
    public static void payForQuickPayPropmt(Activity context, String uid, String tx_sn, String vcode) {
        LePay.getInstance(context).payForQuickPayPropmt(context, uid, tx_sn, vcode);
    }

}
