// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service no registry serves.
// No Alipay app or account here: no payment is made and every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * The activity is ignored. The Alipay SDK's PayTask uses it to bring up the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's "resultStatus={..};memo={..};result={..}" form: "4000", order payment failed. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }

    /** The SDK's result map: resultStatus "6001" (cancelled by the user), nothing paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
