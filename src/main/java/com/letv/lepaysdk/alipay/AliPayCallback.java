/*
 * AliPay calls it on the main thread with the raw result.
 */
package com.letv.lepaysdk.alipay;

/** Hears Alipay's answer to a payment, in Alipay's "resultStatus={..};memo={..};result={..}" form. */
public interface AliPayCallback {
    void aliPayCalledBack(String result);
}
