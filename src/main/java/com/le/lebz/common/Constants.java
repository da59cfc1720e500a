/*
 * Holds process-wide static values shared across the app: the terminal and app identifiers,
 * database name keys, package or platform names of third-party shopping and chat apps, payment
 * type codes, and Weibo login settings. Several fields are not final and act as mutable global
 * state (tokens, order id, share flags and data), so any code may read or overwrite them and the
 * last write wins.
 */
package com.le.lebz.common;

public class Constants {
    //终端
    public final static String TERMINAL = "1";
    public static final String COOKIE_SQL = "LEBZ_COOKIE";
    public static String APP_ID = "1";
    // lebz 数据库
    public static final String APP_SQL = "LEBZ";
    public final static String WECHAT = "com.tencent.mm";
    public final static String TMALL = "tmall";
    public final static String TAOBAO = "taobao";
    public final static String JDMOBILE = "jdmobile";
    /**
     * These are not final and start unset, so they stay null until some code assigns them; readers
     * must handle null.
     */
    public static String appModel;
    public static String ticket;
    public static String accessToken;

    //打开debug模式
    public static boolean DEBUG = true;

    //微信支付的微信AppId 拉起微信支付使用
    public static String WX_APP_ID = "";
    //京东AppKey
    public static final String JD_APP_KEY = "YOUR_JD_APP_KEY";
    public static final String JD_SECRET_KEY = "YOUR_JD_SECRET_KEY";
    //支付方式
    public static final String PAYMENT_TYPE = "1";          //在线支付

    public static final String THIRD_PAYMENT_TYPE = "4";     //在线支付

    public static final String THIRD_ALIPAY_MODE = "1";    //支付宝支付方式
    public static final String THIRD_WXPAY_MODE = "2";      //微信支付方式

    //是否为点击menu
    public static boolean isMenuShare = false;
    //是否为点击三方获取分享数据
    public static boolean isThirdShare;
    public static String orderId;

    public static String shareData;


    public static String apiType = "2";


    public static String Sina_APP_KEY = "";

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
}
