/*
 * Reads a channel's instalment options from the text of a JSON array, making one plain value
 * object per array element and copying each field by its key as a string. Any exception stops the
 * loop and is printed, and the options read up to that point are still returned. A caller
 * therefore never gets null, only a list that may be short or empty.
 */
package com.letv.lepaysdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One Huabei instalment option of the Alipay Huabei channel (pay type 4; the options are the
 * channel's data): the number of periods, each period's amount, the total, the fee rate per
 * period, the seller's share of the fee and a note.
 */
public class HBZfInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String num;
    private String account;
    private String sum;
    private String rateAccount;
    private String seller_percent;
    private String desc;

    /** The options of the channel's data (a JSON array); none when it is empty or unreadable. */
    public static List<HBZfInfo> fromJsonObject(String data) {
        List<HBZfInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HBZfInfo info = new HBZfInfo();
                // optString gives "" for a missing key, so no getter of an object read here
                // returns null, and a number in the JSON comes back as its text.
                info.num = obj.optString("num");
                info.account = obj.optString("account");
                info.sum = obj.optString("sum");
                info.rateAccount = obj.optString("rateAccount");
                info.seller_percent = obj.optString("seller_percent");
                info.desc = obj.optString("desc");
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getNum() { return num; }
    public String getAccount() { return account; }
    public String getSum() { return sum; }
    public String getRateAccount() { return rateAccount; }
    public String getSeller_percent() { return seller_percent; }
    public String getDesc() { return desc; }
}
