/*
 * Reads the "lepayinfo" and "locate" extras, builds a LePayConfig, and starts either the mainland
 * cashier or the overseas cashier for a result. onCreate loads the extras first, then wires the
 * pay button to handleExterninfo and clicks it itself on a fresh start, so the flow begins without
 * user input. When the cashier returns, onActivityResult copies its content and status into this
 * activity's own result and finishes, so the caller receives the cashier's outcome with the status
 * as a string.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.util.Map;

/**
 * 功能:SDK的入口Activity 根据locate切换国内支付或海外支付
 */
public class LePayEntryActivity extends Activity {

    /**
     * Stays null when the launching intent has no "lepayinfo" extra, and handleExterninfo then
     * starts nothing.
     */
    private String lepayinfo = null;
    /**
     * Default country code, kept when no "locate" extra is supplied.
     */
    private String locate = "cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lepay_entry_activity);

		// Must run before the button click below, because handleExterninfo reads both fields it
		// fills.
		getExternExtra();

        findViewById(R.id.lepay_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //处理extern的数据
                handleExterninfo();
            }
        });

        // Only on first creation; after recreation the saved state is non-null, so the cashier is
        // not launched a second time.
        if (savedInstanceState == null) {
            findViewById(R.id.lepay_btn_pay).performClick();
        }
    }

    /**
     * 退出当前界面
     */
    public void setReturnResult(int result) {
        // The given code is stored under "pay_return_result", but the activity result itself is
        // always RESULT_OK.
        Intent intent = new Intent();

        intent.putExtra("pay_return_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //模拟掉起支付流程
    public void handleExterninfo() {
        if (lepayinfo != null) {
            // Every launch from here turns off the timer and success screen and uses the
            // multi-task path, which fetches the trade over the network.
            LePayConfig config = new LePayConfig();
            config.hasShowTimer = false;
            config.hasShowPaySuccess = false;
            config.hasMultiTask = true;

            // The match ignores case: "cn" uppercases to "CN" and takes the mainland path; "us"
            // selects US; any other value, such as "jp", falls back to HK on the overseas path.
            if (String.valueOf(ELePayCountry.CN).equals(locate.toUpperCase())) {
                config.eLePayCountry = ELePayCountry.CN;
                startCnPay(lepayinfo, config);
            } else {
                if (String.valueOf(ELePayCountry.HK).equals(locate.toUpperCase())) {
                    config.eLePayCountry = ELePayCountry.HK;
                } else if (String.valueOf(ELePayCountry.US).equals(locate.toUpperCase())) {
                    config.eLePayCountry = ELePayCountry.US;
                } else {
                    config.eLePayCountry = ELePayCountry.HK;
                }
                startHwPay(lepayinfo, config);
            }
        }
    }

    public void getExternExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                lepayinfo = bundle.getString("lepayinfo");
                // Bundle.getString with a default keeps the current value of locate when the extra
                // is absent.
                locate = bundle.getString("locate", locate);
            }
        }
    }

    public void startCnPay(String lepayinfo, LePayConfig configr) {
        // merchant_no is parsed from the URL-style parameters in the info string and becomes the
        // mainland cashier's context key.
        Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(lepayinfo);
        String merchant_no = NetworkUtils.keysToValues(paramMaps, "merchant_no");
        Intent i = new Intent(this, CashierAcitivity.class);
        i.putExtra("lepayinfo", lepayinfo);
        i.putExtra("lepay_config", configr);
        i.putExtra("lepay_context", merchant_no);
        startActivityForResult(i, Constants.ApiReqeustCode.ReqeustCode_Cashier);
    }

    public void startHwPay(String lepayinfo, LePayConfig config) {
        // The overseas cashier is started by class name and receives the whole info string as its
        // context key, where the mainland path passes only merchant_no.
        Intent intent = new Intent().setClassName(this, "com.letv.lepaysdk.activity.HKCashierAcitivity");
        intent.putExtra("lepayinfo", lepayinfo);
        intent.putExtra("lepay_config", config);
        intent.putExtra("lepay_context", lepayinfo);
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_HwCashier);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and RESULT_CANCELED are forwarded with the same code; any other code, or
        // a missing intent, finishes without setting a result.
        if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {

                String content = bundle.getString("content");
                ELePayState ePayStatus = (ELePayState) bundle.get("ePayStatus");

                Intent intent = new Intent();
                intent.putExtra("content", content);
                // The status arrives as an ELePayState object and is passed on as its string form.
                intent.putExtra("ePayStatus", ePayStatus.toString());
                setResult(resultCode, intent);
            }
        }
        // Runs on every return, so this entry screen never stays open after the cashier closes.
        finish();
    }
}
