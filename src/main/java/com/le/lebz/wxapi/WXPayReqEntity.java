/*
 * Empty payment request holder that declares no fields or methods.
 */
package com.le.lebz.wxapi;

public class WXPayReqEntity {
}
