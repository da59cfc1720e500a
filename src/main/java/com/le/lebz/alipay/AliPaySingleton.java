/*
 * Keeps one shared instance whose Activity is swapped on each getAliPayInstance call; sendPay
 * captures that Activity, waits on the SDK in a new thread and hands the status back through a
 * main-looper Handler.
 */
package com.le.lebz.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.le.lebz.pay.PayFuncManager;
import com.le.lebz.util.LogUtils;

import java.util.Map;

/**
 * Alipay for the game's "fun_pay" with channel alipay: pays the server's order info with the
 * Alipay SDK off the main thread, then hands the SDK's resultStatus to
 * PayFuncManager.queryAliPayOrder on the main thread.
 */
public class AliPaySingleton {
    private static final String TAG = "AliPaySingleton";
    private static AliPaySingleton sInstance;
    private Activity mContext;

    public static synchronized AliPaySingleton getAliPayInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new AliPaySingleton();
        }
        // Each call replaces the Activity that the next sendPay uses.
        sInstance.mContext = context;
        return sInstance;
    }

    public void sendPay(final String orderInfo) {
        // Captured now, so a later getAliPayInstance call cannot change which Activity this
        // payment reports to.
        final Activity activity = mContext;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 returns only with the outcome, so it runs off the main thread.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // A result map without resultStatus passes null on.
                final String status = result.get("resultStatus");
                LogUtils.d(TAG, "alipay result " + result);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        PayFuncManager.getInstance().queryAliPayOrder(activity, status);
                    }
                });
            }
        }).start();
    }
}
