/*
 * A plain Serializable holder, built only from the check's JSON reply.
 */
package com.letv.lepaysdk.model;

import org.json.JSONObject;

import java.io.Serializable;

/** The bank's answer on a card number (the card-type check): its code (10000 known), card type (储蓄卡/信用卡) and message. */
public class CardTypeInfo implements Serializable {
    /**
     * The fixed id keeps serialized copies readable, for example when passed between screens in
     * extras.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String cardType;
    private String msg;

    public static CardTypeInfo fromJsonObject(JSONObject obj) {
        CardTypeInfo info = new CardTypeInfo();
        // optString gives "" for any missing key, so the getters never return null after
        // fromJsonObject.
        info.code = obj.optString("code");
        info.cardType = obj.optString("cardType");
        info.msg = obj.optString("msg");
        return info;
    }

    public String getCode() { return code; }
    public String getCardType() { return cardType; }
    public String getMsg() { return msg; }
}
