/*
 * Defines integer status codes for payment success, cancellation and pending.
 */
package com.le.lebz.pay;

public class PayConstants {
    public static final int PAY_SUCCESS = 200;
    public static final int PAY_CANCEL = 300;
    public static final int PAY_WAIT = 400;


}
