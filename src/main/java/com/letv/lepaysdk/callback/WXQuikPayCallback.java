/*
 * true when the contract page reports the order as paid.
 */
package com.letv.lepaysdk.callback;

/** Hears that the WeChat contract (sign-and-pay) page came back; the order's state is then queried. */
public interface WXQuikPayCallback {
    void onPayed(boolean hasPayed);
}
