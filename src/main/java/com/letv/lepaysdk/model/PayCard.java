/*
 * Collects form fields in a LinkedHashMap keyed by their wire names, so toQuery writes them in the
 * order the setters were first called. Calling a setter again replaces the value but keeps its
 * first position.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A card payment's parameters as the cashier fills them (the order, the bound or typed card, the
 * holder's details and the SMS code); CardPayHelper sends them as a form.
 */
public class PayCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * A null value is dropped rather than stored, so an unset field never appears in the query,
     * while an empty string is kept and written as "key=".
     */
    private void put(String key, String value) {
        if (value != null) params.put(key, value);
    }

    public void setLepay_order_no(String v) { put("lepay_order_no", v); }
    public void setMerchant_business_id(String v) { put("merchant_business_id", v); }
    public void setCardno(String v) { put("cardno", v); }
    public void setPhone(String v) { put("phone", v); }
    public void setBind_id(String v) { put("bind_id", v); }
    public void setChannel_id(String v) { put("channel_id", v); }
    public void setChange(String v) { put("change", v); }
    public void setSign(String v) { put("sign", v); }
    public void setIdcard(String v) { put("idcard", v); }
    public void setOwner(String v) { put("owner", v); }
    public void setVerifycode(String v) { put("verifycode", v); }
    public void setCvv2(String v) { put("cvv2", v); }
    public void setValiddate(String v) { put("validdate", v); }

    /** The parameters as key=value&key=value, values URL-encoded. */
    public String toQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            try {
                // UTF-8 form encoding turns a space into '+' and reserved characters into %XX, so
                // a value such as "a&b" cannot split the form; keys are written unencoded.
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return sb.toString();
    }
}
