/*
 * pay starts a new thread for Alipay's blocking PayTask.pay and posts the raw result to a
 * main-looper Handler, where the callback is called.
 */
package com.letv.lepaysdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/** Pays an order string through the Alipay SDK off the main thread and hands its answer to the callback on it. */
public class AliPay {
    private AliPayCallback aliPayCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setAliPayCallback(AliPayCallback callback) {
        this.aliPayCallback = callback;
    }

    public void pay(final Activity activity, final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until Alipay returns, so it must not run on the main thread.
                // true asks Alipay to show its loading view.
                final String result = new PayTask(activity).pay(payInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when the result arrives; if none is set, the result
                        // is dropped.
                        if (aliPayCallback != null) {
                            aliPayCallback.aliPayCalledBack(result);
                        }
                    }
                });
            }
        }).start();
    }
}
