/*
 * Describes one payment method. fromJsonObject copies its fields from a JSON object, rewrites
 * bound bank-card entries into the bound-card pay type, and flattens the data array and activity
 * object. The PayType codes drive the static isSupportPayType checks and the card-type lookup in
 * getChannel_id(String), which reads the card_2_channel JSON map. getPost_param and getPostUrl
 * turn the raw post_param JSON into a key=value query string, and getPostUrl also appends it to
 * post_url.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Paymodes implements Serializable {

    public interface ItemVisable {
        public static final String dispaly = "1";
        public static final String noDisplay = "0";
    }

    /**
     * Several codes share a value: aliPay and ebPay_debit are both "1", ebPay_credit and wxPay are
     * both "2", the regional card constants are all "100" and the other regional constants all
     * "102". A pay_type string compared with equals therefore cannot tell these constants apart.
     */
    public interface PayType {
        public static final String aliPay = "1";
        public static final String ebPay_debit = "1";//储蓄卡方式
        public static final String ebPay_credit = "2";//信用卡方式
        public static final String wxPay = "2";//微信支付方式
        public static final String ebPay = "3";
        public static final String hbPay = "4";
        public static final String ebPay_A = "31";
        public static final String ebPay_B = "32";
        public static final String ebPay_C = "33";
        public static final String aliPay_contract = "46";
        public static final String aliPay_quickpay = "47";
        public static final String huafeiPay = "368";
        public static final String yinlian = "115";//银联支付
        public static final String wxQianyue = "56";//微信签约
        public static final String wxQuickpay = "57";//微信快捷
        public static final String upPayBind = "178";//银联签约支付
        public static final String upPayQuick = "177";//银联快捷
        public static final String huafeiSinglePay = "369";
        public static final String jdComponentPay = "189";//京东分期
        public static final String sharePay = "157";
        public static final String cardPay = "179";//无绑定信息的银行卡支付

        public static final String bindedCardPay = "180";//有绑定信息的银行卡支付

        //港台绑定信用卡
        public static final String hk_type_card = "100";
        //paypal
        public static final String hk_type_paypal = "102";//港台

        //美国绑定信用卡
        public static final String us_type_card = "100";
        //paypal
        public static final String us_type_paypal = "102";//美国

        public static final String abroad_type_card = "100";//境外绑卡

        public static final String abroad_type_paypal = "102";//境外paypal
    }

    private static final long serialVersionUID = 1L;
    private String desc;//描述
    private String bind_id;//绑定id
    private String pay_type;//支付方式
    private String name;//支付方式 名称
    private String post_url;//提交地址
    private String manual;
    private String icon_url;//支付方式对应的icon
    private String pagenotify;
    private String card_url;//添加绑定卡地址
    private String send_sms_flag;//是否需要发送短信
    private String card_no;
    private String channel_id;
    private String phone_no;//银行预留手机号码
    private String hasChecked;
    private String display;
    private String data;
    /**
     * Raw JSON object text. getPost_param and getPostUrl parse it on every call rather than
     * caching the result.
     */
    private String post_param;//提交参数（JSON）

    private String share_url;//分享链接
    private String share_img;//分享图片

    private String autorenew_price;//自动续费价格

    private String ali_sdk_appid; //支付宝sdk　　id

    private String wx_sdk_appid; //微信sdk　id

    /**
     * JSON object text whose keys "1" and "2" hold channel ids, read by getChannel_id(String) for
     * card types "31" and "32".
     */
    private String card_2_channel;//卡类型对应的渠道id（JSON）

    private String sign;//签名


    public String getAli_sdk_appid() {
        return ali_sdk_appid;
    }

    public void setAli_sdk_appid(String ali_sdk_appid) {
        this.ali_sdk_appid = ali_sdk_appid;
    }

    public String getWx_sdk_appid() {
        return wx_sdk_appid;
    }

    public void setWx_sdk_appid(String wx_sdk_appid) {
        this.wx_sdk_appid = wx_sdk_appid;
    }

    public String getCard_2_channel() {
        return card_2_channel;
    }

    public void setCard_2_channel(String card_2_channel) {
        this.card_2_channel = card_2_channel;
    }

    public String getPagenotify() {
        return pagenotify;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setPagenotify(String pagenotify) {
        this.pagenotify = pagenotify;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Returns a card-specific channel id only when card_type is non-empty, pay_type is ebPay_C
     * ("33") and card_2_channel is non-empty; otherwise it returns the plain channel_id. For
     * example, with card_2_channel {"1":"a","2":"b"}, card_type "32" gives "b", "31" gives "a",
     * and any other card type gives channel_id.
     */
    public String getChannel_id(String card_type) {
        if (!TextUtils.isEmpty(card_type) && PayType.ebPay_C.equals(pay_type) && !TextUtils.isEmpty(card_2_channel)) {
            try {
                JSONObject jso_card_ids = new JSONObject(card_2_channel);
                String channel_id;
                if (card_type.equals("32")) {
                    // If the map lacks the key, optString yields an empty string, and that is
                    // returned as is instead of falling back to channel_id.
                    channel_id = jso_card_ids.optString("2");
                } else if (card_type.equals("31")) {
                    channel_id = jso_card_ids.optString("1");
                } else {
                    channel_id = this.channel_id;
                }
                return channel_id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.channel_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }


    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }

    public String getCard_url() {
        return card_url;
    }

    public void setCard_url(String card_url) {
        this.card_url = card_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getManual() {
        return manual;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public String getBind_id() {
        return bind_id;
    }

    public void setBind_id(String bind_id) {
        this.bind_id = bind_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getSend_sms_flag() {
        return send_sms_flag;
    }

    public void setSend_sms_flag(String send_sms_flag) {
        this.send_sms_flag = send_sms_flag;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getHasChecked() {
        return hasChecked;
    }

    public void setHasChecked(String hasChecked) {
        this.hasChecked = hasChecked;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAutorenew_price() {
        return autorenew_price;
    }

    public void setAutorenew_price(String autorenew_price) {
        this.autorenew_price = autorenew_price;
    }

    public void setPost_param(String post_param) {
        this.post_param = post_param;
    }

    /**
     * These five activity fields stay null unless fromJsonObject finds a non-empty activity
     * object.
     */
    private String activityId;     //活动id

    private String descrip;    //活动描述

    private String status;      //子活动状态

    private String subtitle;

    private String title;       //活动标题


    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Holds the raw card_type from JSON, except that fromJsonObject replaces either of the two
     * card-kind labels with "180".
     */
    private String card_type;

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    @Override
    public String toString() {
        return "Paymodes{" +
                "desc='" + desc + '\'' +
                ", bind_id='" + bind_id + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", name='" + name + '\'' +
                ", post_url='" + post_url + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", card_url='" + card_url + '\'' +
                ", send_sms_flag='" + send_sms_flag + '\'' +
                ", card_no='" + card_no + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", phone_no='" + phone_no + '\'' +
                ", hasChecked='" + hasChecked + '\'' +
                ", display='" + display + '\'' +
                ", data='" + data + '\'' +
                ", post_param='" + post_param + '\'' +
                '}';
    }

    /**
     * obj must be non-null. Most fields come from optString, so a missing key gives an empty
     * string; hasChecked is not read here and stays null.
     */
    public static Paymodes fromJsonObject(JSONObject obj) {
        Paymodes item = new Paymodes();
        item.desc = obj.optString("desc");
        item.bind_id = obj.optString("bind_id");
        item.pay_type = obj.optString("pay_type");
        item.name = obj.optString("name");
        item.post_url = obj.optString("post_url");
        item.manual = obj.optString("manual");
        item.icon_url = obj.optString("icon_url");
        item.pagenotify = obj.optString("pagenotify");
        item.card_url = obj.optString("card_url");
        item.post_param = obj.optString("post_param");
        item.send_sms_flag = obj.optString("send_sms_flag");
        item.card_no = obj.optString("card_no");
        item.channel_id = obj.optString("channel_id");
        item.phone_no = obj.optString("phone_no");
        item.display = obj.optString("display");
        item.card_2_channel = obj.optString("card_2_channel");
        item.autorenew_price = obj.optString("autorenew_price");
        item.card_type = obj.optString("card_type");
        item.share_url = obj.optString("share_url");
        item.share_img = obj.optString("share_img");
        item.ali_sdk_appid = obj.optString("ali_sdk_appid");
        item.wx_sdk_appid = obj.optString("wx_sdk_appid");
        // When card_type is either of the two card-kind labels, the entry is treated as an already
        // bound card. The name gains the card number and label in full-width parentheses, and
        // pay_type and card_type both become "180" (bindedCardPay). For example, name "N" with
        // card_no "6222" becomes "N（6222 label）".
        if ("信用卡".equalsIgnoreCase(item.card_type) || "储蓄卡".equalsIgnoreCase(item.card_type)) {//绑定银行卡按已绑卡支付处理
            item.setName(item.name + "（" + item.card_no + " " + item.card_type + "）");
            item.setPay_type("180");
            item.setCard_type("180");
        }
        item.sign = obj.optString("sign");
        // data keeps only the array's JSON text; if the key is missing or not an array, data stays
        // null.
        JSONArray datas = obj.optJSONArray("data");
        if (datas != null) {
            item.data = datas.toString();
        }

        // Activity fields are copied only from a non-empty activity object, so an empty {} leaves
        // them null.
        JSONObject object = obj.optJSONObject("activity");
        if (object != null && object.length() > 0) {
            item.descrip = object.optString("descrip");
            item.activityId = object.optString("activityId");
            item.status = object.optString("status");
            item.subtitle = object.optString("subtitle");
            item.title = object.optString("title");
        }
        return item;
    }

    /**
     * Returns true when payType is one of the listed codes, which together cover "1", "2", "3",
     * "4", "31", "32", "33", "46", "47", "56", "57", "115", "157", "177", "178", "179", "180",
     * "189", "368" and "369". payType must be non-null. cardType is read only when payType is not
     * matched, and must then be non-null too.
     */
    public static boolean isSupportPayType(String payType, String cardType) {

        if (payType.equals(PayType.aliPay_contract)
                || payType.equals(PayType.aliPay_quickpay)
                || payType.equals(PayType.ebPay_A)
                || payType.equals(PayType.ebPay_B)
                || payType.equals(PayType.ebPay)
                || payType.equals(PayType.wxPay)
                || payType.equals(PayType.cardPay)
                || payType.equals(PayType.huafeiPay)
                || payType.equals(PayType.aliPay)
                || payType.equals(PayType.jdComponentPay)
                || payType.equals(PayType.ebPay_credit)
                || payType.equals(PayType.hbPay)
                || payType.equals(PayType.wxQianyue)
                || payType.equals(PayType.wxQuickpay)
                || payType.equals(PayType.upPayBind)
                || payType.equals(PayType.upPayQuick)
                || payType.equals(PayType.huafeiSinglePay)
                || payType.equals(PayType.ebPay_C)
                || payType.equals(PayType.sharePay)
                || payType.equals(PayType.bindedCardPay)//银行卡支付
                || payType.equals(PayType.yinlian)
                || payType.equals(PayType.ebPay_debit)) {
            return true;
        }
        // This is a fallback on the card type alone: cardType "1" or "2" passes even for an
        // unlisted pay type. So payType "100" with cardType "2" gives true, and with cardType
        // "100" gives false.
        if (cardType.equals(PayType.aliPay) || cardType.equals(PayType.ebPay_credit)) {
            return true;
        }
        return false;
    }

    /**
     * A narrower list that ignores cardType. It accepts "1", "2", "46", "47", "56", "57", "115",
     * "177", "178", "368" and "369", and rejects "3", "4", "31", "32", "33", "157", "179", "180"
     * and "189", which isSupportPayType accepts. Because wxPay shares "2" with ebPay_credit, wxPay
     * passes here too. payType must be non-null.
     */
    public static boolean isSupportPayType_half(String payType, String cardType) {
        if (payType.equals(PayType.aliPay_contract)
                || payType.equals(PayType.aliPay_quickpay)
                || payType.equals(PayType.aliPay)
                || payType.equals(PayType.ebPay_credit)
                || payType.equals(PayType.wxQianyue)
                || payType.equals(PayType.wxQuickpay)
                || payType.equals(PayType.upPayBind)
                || payType.equals(PayType.upPayQuick)
                || payType.equals(PayType.huafeiSinglePay)
                || payType.equals(PayType.huafeiPay)
                || payType.equals(PayType.yinlian)
                || payType.equals(PayType.ebPay_debit)) {
            return true;
        }
        return false;
    }

    /**
     * Builds key=value pairs joined by "&" from the post_param JSON, in the order its keys
     * iterator returns them and with no URL encoding; for example {"a":"1","b":"x"} gives
     * "a=1&b=x". A null, empty or malformed post_param makes parsing throw, which is caught and
     * gives null.
     */
    public String getPost_param() {
        try {
            JSONObject jsonObject = new JSONObject(post_param);
            Iterator<String> keys = jsonObject.keys();
            StringBuilder buffer = new StringBuilder();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
                buffer.append("&");
            }
            // Drops the trailing "&". For an empty object the buffer is empty, so deleteCharAt(-1)
            // throws and the catch makes the result null.
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the post_param pairs to post_url as a query string. An empty post_param is treated
     * as "{}", and post_url is then returned unchanged.
     */
    public String getPostUrl() {
        try {
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(post_param) ? "{}" : post_param);
            Iterator<String> keys = jsonObject.keys();
            StringBuilder buffer = new StringBuilder();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
                buffer.append("&");
            }
            if (buffer.length() == 0) {
                return getPost_url();
            }
            buffer.deleteCharAt(buffer.length() - 1);
            // Splitting on "?" picks the joiner: "/pay" becomes "/pay?a=1", and "/pay?x=2" becomes
            // "/pay?x=2&a=1". A trailing "/pay?" splits to one part, because split drops trailing
            // empty strings, and becomes "/pay?a=1". A URL such as "/p?x?y" splits into three
            // parts, matching neither branch, so null is returned.
            String[] split = getPost_url().split("\\?");
            if (split.length == 1) {
                return split[0] + "?" + buffer;
            } else if (split.length == 2) {
                return split[0] + "?" + split[1] + "&" + buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
