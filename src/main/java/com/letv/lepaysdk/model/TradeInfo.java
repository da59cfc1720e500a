/*
 * Builds the cashier's order from its JSON answer: plain fields are copied as strings, the skin is
 * the default colour table with any colours from the answer laid over it, and each paylist element
 * becomes a Paymodes. Fields the answer does not carry here (product id, user id, locale,
 * language, description, the continuous-month flag) stay null unless they are set afterwards
 * through their setters. The one piece of shared state is the static default skin, which every
 * trade copies when it is read.
 */
package com.letv.lepaysdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import com.letv.lepaysdk.utils.CacheMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The order as the LePay cashier answered it (lepay_order_no, merchant_business_id, price, sign,
 * its pay channels in paylist, its state) plus what the cashier copies in from the trade text
 * (merchant_no, user_id, product_id).
 */
public class TradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lepay_order_no;
    private String merchant_business_id;
    private String merchant_no;
    private String price;
    private String currency;
    private String sign;
    private String orderstatus;
    private String product_id;
    private String userId;
    private String locale;
    private String language;
    /**
     * paylist and skin start non-null, so a trade whose answer has no paylist gives an empty list
     * rather than null.
     */
    private List<Paymodes> paylist = new ArrayList<>();
    private String product_name;
    private String product_desc;
    private String product_urls;
    private String isContinuousmonth;
    private CacheMap skin = new CacheMap();

    /** The cashier's default skin, for a trade whose answer names no colours. */
    public static final CacheMap skinMaps = new CacheMap();

    static {
        skinMaps.put("mainBackColor", "#F2F2F2");
        skinMaps.put("contentBackColor", "#FFFFFF");
        skinMaps.put("paytypeColor", "#333333");
        skinMaps.put("paytypeSubColor", "#999999");
        skinMaps.put("cutOffColor", "#E5E5E5");
        skinMaps.put("priceColor", "#333333");
        skinMaps.put("priceNoColor", "#E8453C");
        skinMaps.put("footPriceColor", "#FFFFFF");
        skinMaps.put("footButtonColor", "#E8453C");
        skinMaps.put("payButtonTextColor", "#FFFFFF");
        skinMaps.put("protocolColor", "#3A8EE6");
        skinMaps.put("checkedBoxImg", "");
    }

    public static TradeInfo fromJsonObject(JSONObject obj) {
        TradeInfo info = new TradeInfo();
        // optString turns a missing key into "", so the fields read here are never null
        // afterwards.
        info.lepay_order_no = obj.optString("lepay_order_no");
        info.merchant_business_id = obj.optString("merchant_business_id");
        info.merchant_no = obj.optString("merchant_no");
        info.price = obj.optString("price");
        info.currency = obj.optString("currency");
        info.sign = obj.optString("sign");
        info.orderstatus = obj.optString("orderstatus");
        info.product_name = obj.optString("product_name");
        info.product_urls = obj.optString("product_urls");
        // The defaults go in first and the answer's keys after them, so a colour the answer names
        // overrides its default while the others keep theirs; a key the answer sends that has no
        // default is added as well.
        info.skin.putAll(skinMaps);
        JSONObject skin = obj.optJSONObject("skin");
        if (skin != null) {
            for (java.util.Iterator<String> it = skin.keys(); it.hasNext(); ) {
                String key = it.next();
                info.skin.put(key, skin.optString(key));
            }
        }
        JSONArray modes = obj.optJSONArray("paylist");
        if (modes != null) {
            for (int i = 0; i < modes.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to Paymodes.fromJsonObject unchanged.
                info.paylist.add(Paymodes.fromJsonObject(modes.optJSONObject(i)));
            }
        }
        return info;
    }

    public String getLepay_order_no() { return lepay_order_no; }
    public String getMerchant_business_id() { return merchant_business_id; }
    public String getMerchant_no() { return merchant_no; }
    public void setMerchant_no(String merchant_no) { this.merchant_no = merchant_no; }
    public String getPrice() { return price; }
    public String getCurrency() { return currency; }
    public String getSign() { return sign; }
    /** 1 when the order is paid already. */
    public int getOrderstatus() {
        // An orderstatus that is empty, not a number or outside the int range reads as 0 instead
        // of throwing: "1" gives 1 and "" gives 0.
        try {
            return Integer.parseInt(orderstatus);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public List<Paymodes> getPaylist() { return paylist; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getProduct_name() { return product_name; }
    public String getProduct_desc() { return product_desc; }
    public void setProduct_desc(String product_desc) { this.product_desc = product_desc; }
    /** The products' pictures and counts, a JSON array of {product_url, product_count}. */
    public String getProduct_urls() { return product_urls; }
    public String getIsContinuousmonth() { return isContinuousmonth; }
    public void setIsContinuousmonth(String isContinuousmonth) { this.isContinuousmonth = isContinuousmonth; }
    /** The skin: the default colours with those the cashier's answer named over them. */
    public CacheMap getSkinMaps() { return skin; }
}
