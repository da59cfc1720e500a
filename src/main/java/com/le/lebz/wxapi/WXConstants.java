package com.le.lebz.wxapi;

/**
 * 常量类
 */
public class WXConstants {
    /**
     * 微信开放平台申请到的appid
     */
    public static String APP_ID = "";

    /**
     * 支付失败的错误码
     */
    public final static int PAYCODE_FAILURE = -1;
    /**
     * 支付成功的错误码
     */
    public final static int PAYCODE_SUCESS = 0;
}
