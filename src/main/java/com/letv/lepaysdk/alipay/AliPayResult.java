/*
 * Splits the raw answer on ";" and, for each part starting with a known key, keeps the text
 * between "key={" and the last "}". Keys that are not found stay "".
 */
package com.letv.lepaysdk.alipay;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reads Alipay's answer: getStaus is its resultStatus ("9000" paid), getResult its memo, the
 * reason shown when it is not paid.
 */
public class AliPayResult {
    private String resultStatus = "";
    private String memo = "";
    private String result = "";

    public AliPayResult(Context context, String rawResult) {
        // A null or empty answer leaves all three fields "". The context is not used.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) resultStatus = value(part, "resultStatus");
            if (part.startsWith("memo=")) memo = value(part, "memo");
            if (part.startsWith("result=")) result = value(part, "result");
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // For example, "resultStatus={9000}" gives "9000".
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getStaus() {
        return resultStatus;
    }

    public String getResult() {
        return memo;
    }

    public String getResultStatusValue() {
        // This is Alipay's result field; getResult returns the memo.
        return result;
    }
}
