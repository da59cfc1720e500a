/*
 * Shows a payment cashier screen for the country in `config.eLePayCountry` and hands the payment
 * outcome back to the caller. `startActivity` launches it for a result, passing the config, order
 * JSON and a context key. `onCreate` reads those extras, logs an app-launch event and then takes
 * one of two paths. With `hasMultiTask` it first fetches cashier data from a country-specific path
 * and shows the fragment in `onResult`; otherwise it shows the fragment at once. The fields
 * `data`, `orderInfo` and `price` are shared by these paths, and every final outcome goes through
 * `setResult(int, ELePayState, String)`, which finishes the activity.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.fragment.HKCashierFragment;
import com.letv.lepaysdk.fragment.INCashierFragment;
import com.letv.lepaysdk.fragment.RUCashierFragment;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.PackageUtils;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.tracker2.enums.EventType;

public class HKCashierAcitivity extends BaseActivity {

    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_CONFIG = "TAG_CONFIG";

    private static final String userId_TAG = "userId_TAG";
    private static final String businessId_TAG = "businessId_TAG";
    private static final String isContinuousmonth_TAG = "isContinuousmonth_TAG";
    /**
     * Read only from the "lepayinfo" extra, which `startActivity` here never puts. It is given to
     * both helpers and sent as the request data in `hwPay`.
     */
    private String lepayinfo;
    /**
     * The default stays in use when the intent has no "lepay_config". Its `hasMultiTask`,
     * `eLePayCountry` and `hasShowPaySuccess` fields steer every branch below.
     */
    private LePayConfig config = new LePayConfig();
    private Context context;
    /**
     * Price from the parsed order; it is null when no order was parsed. It is reported as the
     * content of a success result.
     */
    private String price;
    /**
     * Raw JSON holding an "orderInfo" key. It is handed unchanged to the fragments and replaced by
     * the server response in `onResult`.
     */
    private String data;
    private OrderInfo orderInfo;
    protected LePayHelper lePayHelper;
    private CardPayHelper cardPayHelper;

    /**
     * Uses request code 4. `context` must be an `Activity`, or the cast throws. `contextStr`
     * becomes `contextKey`, which names this payment session in `finishPay` calls.
     */
    public static void startActivity(Context context, LePayConfig config,
                                     String dataString, String contextStr) {
        Intent intent = new Intent(context, HKCashierAcitivity.class);
        // 传递信息
        intent.putExtra("lepay_config", config);
        intent.putExtra(TAG_DATA, dataString);
        intent.putExtra("lepay_context", contextStr);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Every extra is optional; a missing one keeps the field's default.
        if (getIntent().hasExtra("lepayinfo")) {
            lepayinfo = getIntent().getStringExtra("lepayinfo");
        }
        if (getIntent().hasExtra("lepay_config")) {
            config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
        }
        if (getIntent().hasExtra("lepay_context")) {
            contextKey = getIntent().getStringExtra("lepay_context");
        }
        data = getIntent().getStringExtra(TAG_DATA);
        // With missing or empty data, `orderInfo` stays null. No launch event is logged, `price`
        // stays null, and `onDestroy` later logs no quit.
        if (!TextUtils.isEmpty(data)) {
            String order = JsonUtils.getData(data, String.class, new String[]{"orderInfo"});
            orderInfo = OrderInfo.fromJson(order);
            price = orderInfo != null ? orderInfo.getPrice() : null;
            orderInfo = OrderInfo.fromJson(order);
            if (orderInfo != null) {
                String userId = orderInfo.getUserId();
                int businessId = orderInfo.getBusinessId();
                int isContinuousmonth = orderInfo.isContinuousmonth();
                LePayAgnesManger.getInstance().addAppLaunch(userId, String.valueOf(businessId),
                        String.valueOf(isContinuousmonth), "0");
            }
        }

        // The helpers must exist before `payTask`, because `hwPay` uses `lePayHelper` straight
        // away.
        lePayHelper = new LePayHelper(this, lepayinfo);
        cardPayHelper = new CardPayHelper(this, lepayinfo);
        payTask();
    }

    private void payTask() {
        if (config.hasMultiTask) {
            payMultiTask();
        } else {
            paySingleton();
        }
    }

    /**
     * `chooseHost` runs first so the request goes to that country's host; for example, IN maps to
     * "/india/app/showcashier/". For any other country nothing is requested and no fragment is
     * added.
     */
    void payMultiTask() {
        Constants.NetWorkURl.chooseHost(context, config.eLePayCountry);
        if (ELePayCountry.HK.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/hk/app/showcashier/");
        } else if (ELePayCountry.US.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/us/app/showcashier/");
        } else if (ELePayCountry.IN.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/india/app/showcashier/");
        } else if (ELePayCountry.RU.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/ru/app/showcashier/");
        }
    }

    void paySingleton() {
        initFragment();
    }

    /**
     * HK and US share `HKCashierFragment` and IN has its own. Every other value, null included,
     * falls to `RUCashierFragment`. Replacing on `android.R.id.content` means a later call swaps
     * out the earlier fragment.
     */
    public void initFragment() {
        if (ELePayCountry.HK.equals(config.eLePayCountry) || ELePayCountry.US.equals(config.eLePayCountry)) {
            HKCashierFragment fragment = null;
            fragment = HKCashierFragment.newInstance(data, config, contextKey);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        } else if (ELePayCountry.IN.equals(config.eLePayCountry)) {
            INCashierFragment fragment = null;
            fragment = INCashierFragment.newInstance(data, config, contextKey);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        } else { //eg ELePayCountry.RU:
            RUCashierFragment fragment = RUCashierFragment.newInstance(data, config, contextKey);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports CANCEL for this session and finishes with `RESULT_CANCELED` before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL, "用户取消");
            setResult(Activity.RESULT_CANCELED, ELePayState.CANCEL, "用户取消");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With `hasShowPaySuccess`, the helper shows a status screen and this activity stays open.
     * Otherwise it reports, returns `RESULT_OK` with no extras and finishes.
     */
    private void handleResult(final String contextKey, ELePayState ePayState, String content) {
        if (config.hasShowPaySuccess) {
            cardPayHelper.showPayStatus(contextKey, ePayState, content);
        } else {
            LePay.getInstance(this).finishPay(contextKey, ePayState, content);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LOG.logE("HK onActivityResult");
        // A "pay_result" extra takes priority: if it is present but not "success" (ignoring case),
        // nothing is reported even when `resultCode` is OK. Without that extra, `RESULT_OK` alone
        // counts as success. `requestCode` is never checked.
        if (intent != null && intent.hasExtra("pay_result")) {
            if (("success").equalsIgnoreCase(intent.getExtras().getString("pay_result"))) {
                hasShowPaySuccess(contextKey, ELePayState.OK, price, true);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            hasShowPaySuccess(contextKey, ELePayState.OK, price, true);
        }
    }

    /**
     * hasShowPaySucces: true 成功 false 失败
     */
    public void hasShowPaySuccess(String contextKey, ELePayState ePayState, String content,
                                  boolean hasShowPaySucces) {
        // The success branch always reports `price` and ignores `content`; the failure branch
        // reports `content`. When `config.hasShowPaySuccess` is set, nothing finishes here, and
        // the helper's status screen takes over.
        if (hasShowPaySucces) {
            if (config.hasShowPaySuccess) {
                Log.i("test", "hasShowPaySuccess");
                cardPayHelper.showPayStatus(contextKey, ePayState, price);
            } else {
                LePay.getInstance(this).finishPay(contextKey, ePayState, price);
                setResult(Activity.RESULT_OK, ePayState, price);
            }
        } else {
            LePay.getInstance(this).finishPay(contextKey, ePayState, content);
            setResult(Activity.RESULT_OK, ePayState, content);
        }

    }

    public void hideSoft(View view) {

        // Flags 0: hide the keyboard with no extra conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    private void hwPay(String data, String countrysuffix) {
        // The request is made only when `PackageUtils` reports the "com.letv.lepaysdk" package as
        // not installed.
        boolean instance = PackageUtils.isPkgInstalled(HKCashierAcitivity.this, "com.letv.lepaysdk");
        if (!instance) {
            lePayHelper.hkPay(data, countrysuffix, new TaskListener<Message>() {

                @Override
                public void onPreExcuete() {
                    // The dialog opens before the request and is dismissed first in `onResult` on
                    // every outcome.
                    MProgressDialog.showProgressDialog(HKCashierAcitivity.this);
                }

                @Override
                public void onFinish(TaskResult<Message> result) {
                    Message message = result.getResult();
                    onResult(message);

                }
            });
        }
    }

    private void onResult(Message message) {
        MProgressDialog.dismissProgressDialog();
        // The `arg1` codes mean: a null message or -1 is a network failure (NONETWORK, with the
        // server's `errormsg` when a message exists); 0 is success with the JSON in `obj`; any
        // other value is FAILT. Every failure finishes with `RESULT_CANCELED`.
        if (message == null || message.arg1 == -1) {
            ToastUtils.makeText(this, "网络异常");
            setResult(Activity.RESULT_CANCELED, ELePayState.NONETWORK,
                    message == null ? null : message.getData().getString(Result.ResultConstant.errormsg));
        } else if (message.arg1 == 0) {
            // `data`, `orderInfo` and `price` are overwritten, so the fragment and any later
            // success report use the server's order. A null `obj` makes `order` null before
            // `fromJson` is called.
            data = (String) message.obj;
            String order = data == null ? null : JsonUtils.getData(data, String.class, new String[]{"orderInfo"});
            orderInfo = OrderInfo.fromJson(order);
            price = orderInfo != null ? orderInfo.getPrice() : null;
            if (data == null) {
                setResult(Activity.RESULT_CANCELED, ELePayState.FAILT, message.getData().getString(Result.ResultConstant.errormsg));
            } else {
                initFragment();
            }
        } else {
            setResult(Activity.RESULT_CANCELED, ELePayState.FAILT, message.getData().getString(Result.ResultConstant.errormsg));
        }
    }

    /**
     * Differs from the framework's `setResult` by always finishing the activity. A null `state`
     * only skips the log. Callers read the "ePayStatus" and "content" extras.
     */
    private void setResult(int resultCode, ELePayState state, String content) {
        if (state != null) {
            LOG.logE("HK onActivityResult setResult: " + state.toString());
        }
        Intent intent = new Intent();
        intent.putExtra("ePayStatus", state);
        intent.putExtra("content", content);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.logD("onDestroy()");
        // A quit event is logged only when an order with a non-empty `userId` was parsed, either
        // in `onCreate` or in `onResult`.
        String userId = orderInfo != null ? orderInfo.getUserId() : null;
        if (!TextUtils.isEmpty(userId)) {
            LePayAgnesManger.getInstance().addAppQuit(userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `acStart` here and `acEnd` in `onPause` bracket each period in the foreground, so
        // several pairs can be logged in one session.
        LePayAgnesManger.getInstance().addAc("1.0", EventType.acStart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LePayAgnesManger.getInstance().addAc("1.0", EventType.acEnd);
    }

}
