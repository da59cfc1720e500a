/*
 * Turns an Alipay return link into a result broadcast and then closes at once. The query
 * parameters of the launching URI decide the outcome. The broadcast goes to the action configured
 * in LepayConfigManager and is limited to this app's package.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.letv.lepaysdk.model.LepayConfigManager;
import com.letv.lepaysdk.utils.ResourceUtil;

public class AlipayReturnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "leypay_bindedcard_pay_activity"));
        returnData();
    }

    void returnData() {
        Intent resultIntent = new Intent();
        resultIntent.setAction(LepayConfigManager.getInstance().getBroadcast());
        resultIntent.setPackage(getPackageName());

        Uri uri = getIntent().getData();
        if (null != uri) {
            String is_success = uri.getQueryParameter("is_success");
            String trade_status = uri.getQueryParameter("trade_status");

            // Both values must match to give "success": is_success "T" and trade_status
            // "TRADE_SUCCESS". Any other pair gives "fail", including one where a parameter is
            // missing.
            if ("T".equals(is_success) && "TRADE_SUCCESS".equals(trade_status)) {
                resultIntent.putExtra("alipay_trade_status", "success");
            } else {
                resultIntent.putExtra("alipay_trade_status", "fail");
            }
        } else {
            resultIntent.putExtra("alipay_trade_status", "fail");
        }

        sendBroadcast(resultIntent);
        finish();
    }
}
