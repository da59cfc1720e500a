/*
 * Holds one charge order as plain strings behind read-only getters. There are no setters and no
 * constructor besides the default, so from outside only reflection can fill the private fields. A
 * field never filled stays null, and each getter hands back its field exactly as stored, null
 * included.
 */
package com.draretec.voice.pay.lib;

/**
 * Answer of /sales/charge/recharge: the unpaid order the app's server made, in the LePay cashier's
 * terms (EnterCashierTask turns it into the cashier's trade string).
 */
public class OrderResultBean {
    /**
     * Ids are strings here even when they hold digits, so they compare as text.
     */
    private String user_id;
    private String user_name;
    private String version;
    private String service;
    private String merchant_business_id;
    private String notify_url;
    private String call_back_url;
    private String merchant_no;
    private String out_trade_no;
    /**
     * price is text, like pay_expire and timestamp; any sum or comparison needs parsing first and
     * must cope with null or blank values.
     */
    private String price;
    private String currency;
    private String pay_expire;
    private String product_id;
    private String product_name;
    private String isContinuousmonth;
    private String product_desc;
    private String timestamp;
    private String key_index;
    private String input_charset;
    private String app_id;
    private String ip;
    private String sign;
    private String sign_type;
    private String product_url;
    private String is_quick;

    public String getUser_id() { return user_id; }
    public String getUser_name() { return user_name; }
    public String getVersion() { return version; }
    public String getService() { return service; }
    public String getMerchant_business_id() { return merchant_business_id; }
    public String getNotify_url() { return notify_url; }
    public String getCall_back_url() { return call_back_url; }
    public String getMerchant_no() { return merchant_no; }
    public String getOut_trade_no() { return out_trade_no; }
    public String getPrice() { return price; }
    public String getCurrency() { return currency; }
    public String getPay_expire() { return pay_expire; }
    public String getProduct_id() { return product_id; }
    public String getProduct_name() { return product_name; }
    public String isContinuesmonth() { return isContinuousmonth; }
    public String getProduct_desc() { return product_desc; }
    public String getTimestamp() { return timestamp; }
    public String getKey_index() { return key_index; }
    public String getInput_charset() { return input_charset; }
    public String getApp_id() { return app_id; }
    public String getIp() { return ip; }
    public String getSign() { return sign; }
    public String getSign_type() { return sign_type; }
    public String getProduct_url() { return product_url; }
    /**
     * Returns the is_quick field, a string like the rest rather than a boolean.
     */
    public String is_quick() { return is_quick; }
}
