/*
 * A single instance holds the application context, the current LePayConfig and the pending
 * callbacks. Construction loads app_config.properties and picks the host. payTask and payHW
 * register the caller's callback under the trade's merchant_no and then start LePayEntryActivity.
 * When a screen later calls finishPay with that key, the callback is removed and told the outcome.
 * The direct-pay methods skip that map and hand the callback to LePayDirectPayManager instead.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.network.LePayDirectPayManager;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's payment entry behind LePayApi. It keeps the config and, for each payment (keyed by the
 * trade's merchant_no), the caller's callback, which the cashier screens answer through finishPay.
 * payTask opens the cashier (LePayEntryActivity), createGetdirectpay pays in one channel without
 * it (LePayDirectPayManager).
 */
public class LePay {
    /** Hears a payment's outcome: its state and the price paid or the reason. */
    public interface ILePayCallback {
        /**
         * Called once for each payment registered in callbacks, from finishPay.
         */
        void payResult(ELePayState status, String message);
    }

    private static LePay instance;

    /**
     * The application context is kept, so the instance does not hold on to whichever activity
     * first called getInstance.
     */
    private final Context context;
    private LePayConfig config = new LePayConfig();
    /**
     * finishPay may run on another thread, so every access is guarded by synchronized(callbacks).
     */
    private final Map<String, ILePayCallback> callbacks = new HashMap<>();

    private LePay(Context context) {
        this.context = context.getApplicationContext();
        // The CN host is a setting of the app (lepay.cn in app_config.properties); the SDK picks
        // its host for the default country when it is created, and again on each setConfig.
        Properties settings = new Properties();
        try (InputStream in = this.context.getAssets().open("app_config.properties")) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LOG.logE("app_config.properties: " + e);
        }
        Constants.NetWorkURl.setCNHost(settings.getProperty("lepay.cn"));
        // The host is picked for the country of a default LePayConfig, since setConfig has not run
        // yet.
        Constants.NetWorkURl.chooseHost(this.context, config.eLePayCountry);
    }

    public static synchronized LePay getInstance(Context context) {
        if (instance == null) {
            instance = new LePay(context);
        }
        return instance;
    }

    /** The config applies to the payments started after it; its country picks the LePay host. */
    public void setConfig(LePayConfig config) {
        // A null config falls back to a fresh default, so config is never null.
        this.config = config == null ? new LePayConfig() : config;
        Constants.NetWorkURl.chooseHost(context, this.config.eLePayCountry);
    }

    /** The trade's sign (its app key), carried by the SDK's requests. */
    public void setSign(String sign) {
        NetworkManager.getInstance(context).setSign(sign);
    }

    private static String contextKey(String reqstxt) {
        // Payments are keyed by the trade text's merchant_no. Two trades with the same value share
        // a key, so the second replaces the first's callback.
        return NetworkUtils.keysToValues(NetworkUtils.extractUrlMaps(reqstxt), "merchant_no");
    }

    /** Opens the cashier for the trade text; the result comes to the listener through finishPay. */
    public void payTask(String reqstxt, ILePayCallback listener) {
        // The country name in lower case becomes the cashier's locate extra; CN gives "cn".
        startEntry(reqstxt, listener, String.valueOf(config.eLePayCountry).toLowerCase());
    }

    /** The overseas cashier (Hong Kong unless the config names another country). */
    public void payHW(String reqstxt, ILePayCallback listener) {
        // CN is mapped to HK and any other country is kept, so US gives "us".
        ELePayCountry country = config.eLePayCountry == ELePayCountry.CN ? ELePayCountry.HK : config.eLePayCountry;
        startEntry(reqstxt, listener, String.valueOf(country).toLowerCase());
    }

    private void startEntry(String reqstxt, ILePayCallback listener, String locate) {
        synchronized (callbacks) {
            // The callback is stored before the activity starts, so finishPay can find it however
            // soon the cashier finishes.
            callbacks.put(contextKey(reqstxt), listener);
        }
        Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.LePayEntryActivity");
        intent.putExtra(Constants.ApiIntentExtraKEY.LEPAY_INFO, reqstxt);
        intent.putExtra(Constants.ApiIntentExtraKEY.LEPAY_LOCATE, locate);
        // The context is the application context, so NEW_TASK is required to start an activity
        // from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The half-screen cashier over the caller's screen. */
    public void doHalfPay(FragmentActivity activity, String reqstxt, ILePayCallback listener) {
        // The callback goes straight to HalfPayManager and is not put in callbacks.
        new HalfPayManager(activity, reqstxt, listener, config);
    }

    /** A cashier screen's outcome for the payment of contextKey, handed to that payment's callback once. */
    public void finishPay(String contextKey, ELePayState state, String message) {
        ILePayCallback callback;
        synchronized (callbacks) {
            // The entry is removed under the lock, so a second finishPay for the same key finds
            // nothing and the callback is answered only once.
            callback = callbacks.remove(contextKey);
        }
        if (callback != null) {
            // The callback runs outside the lock, so it may start another payment without
            // deadlocking.
            callback.payResult(state, message);
        }
    }

    /** Pays the trade in one channel (8 Alipay, 24 WeChat, the quick and contract channels) without the cashier. */
    public void createGetdirectpay(Activity activity, String payType, String txSn, ILePayCallback callback) {
        LePayDirectPayManager manager = LePayDirectPayManager.getInstance(activity, txSn);
        // Only the WeChat and Alipay channel ids go to payForWxAlipay; every other payType is paid
        // as quick pay.
        if (Constants.ILepayChannel.wx_channelId.equals(payType)
                || Constants.ILepayChannel.alipay_channelId.equals(payType)) {
            manager.payForWxAlipay(txSn, payType, callback);
        } else {
            manager.payForQuickPay(txSn, payType, callback);
        }
    }

    /** The channels the trade may be paid in directly. */
    public static void createDirectshowCashier(Activity activity, String reqstxt, ILePayNetWorkCallback callback) {
        LePayDirectPayManager.getInstance(activity, reqstxt).createDirectshowCashier(reqstxt, callback);
    }

    /** Queries a direct payment's state again (up to three more times, two seconds apart). */
    public void loopOrderState(Activity activity, String txSn, String appkey, String apisign, int waittime) {
        LePayDirectPayManager.getInstance(activity, txSn).loopOrderState(null, null, 0);
    }

    /** Pays a quick-pay order in the channel (uid) with the bound account (vcode) that the SHOWMODE answer named. */
    public void payForQuickPayPropmt(Activity activity, String uid, String txSn, String vcode) {
        LePayDirectPayManager.getInstance(activity, txSn).payForQuickPayPropmt(activity, uid, vcode);
    }

    public void destory(Activity activity) {
        LePayDirectPayManager.getInstance(activity, "").destroy();
    }
}
