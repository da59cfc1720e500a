/*
 * Implemented by the screen that offers a retry after a payment.
 */
package com.letv.lepaysdk.callback;

/** Hears the pay result's "pay again" choice. */
public interface PayResultCallBack {
    void onRePay();
}
