/*
 * Two channels: Alipay and WeChat (WX).
 */
package com.letv.lepaysdk;

/** A pay channel a merchant asks the custom cashier to offer alone (LePayConfig.eCustomPayType). */
public enum ECustomPayType {
    Alipay, WX
}
