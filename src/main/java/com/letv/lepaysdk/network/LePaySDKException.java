/*
 * Carries a short message and, when there is one, the underlying exception as its cause.
 */
package com.letv.lepaysdk.network;

/** A request to the LePay server that failed (no connection, an error status or an unreadable answer). */
public class LePaySDKException extends Exception {
    public LePaySDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
