/*
 * Runs a phone-bill payment inside a WebView. onCreate reads the trade, pay mode and channel from
 * the intent, asks PhoneBillPayHelper for a payment URL and a notify URL, and loads the payment
 * URL. The WebViewClient watches resource loads for the notify URL. Once the page that loaded it
 * finishes, the activity polls the order state every two seconds for up to twenty seconds. It
 * always ends with one of three results: 19 on success, 22 on failure or timeout, and 21 when the
 * user backs out. Lifecycle callbacks send start, end and back-click events to LePayAgnesManager,
 * with event ids chosen by hasHalfPay.
 */
package com.letv.lepaysdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.PhoneBillPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.tracker2.enums.EventType;

import org.json.JSONObject;

/**
 * 手机话费支付：加载话费支付网页，并在回到通知地址后轮询订单状态
 */
public class PhoneBillPayPreActivity extends BaseActivity {

    private Paymodes paymodes;
    private PhoneBillPayHelper mPhoneBillPayHelper;
    private WebView mWebView;
    private MProgressDialog mProgressDialog;
    private String mChannelId;
    private String lepay_payment_no;
    private boolean taskAlive = false;
    /**
     * Start of the polling window, set once in webPayFinish. loopCheck compares the clock against
     * it before every round.
     */
    private long mTime;
    /**
     * Polling budget in milliseconds. Each round sleeps 2000 ms before querying, so roughly ten
     * queries fit before the limit is passed.
     */
    private long TIME_LIMITE = 20 * 1000;// 超时时间
    /**
     * Static, so every instance shares it. onCreate copies it from config, and the lifecycle
     * callbacks read it to pick event ids.
     */
    private static boolean hasHalfPay ;
    Context context ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this ;
        // Paired with the exit() call in onDestroy, which runs on every destroy.
        LePayAgnesManger.getInstance().initialize(context, ELePayCountry.CN);// 初始化大数据收集，需要先初始化该单例
        mPhoneBillPayHelper = new PhoneBillPayHelper(this, contextKey);

        // Must be set here, before onResume reads it to choose the event id.
        hasHalfPay = config.hasHalfPay;

        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(
                "TradeinfoTAG");
        paymodes = (Paymodes) getIntent().getSerializableExtra(
                "PaymodesTAG");
        mChannelId = getIntent().getStringExtra("PayTypeTAG");
        LOG.logD("hasHalfPay: " + hasHalfPay);
        // The order matters. The layout must be set before initView looks up the action bar and
        // WebView, and mWebView must exist before getPhoneBillPay's callback loads a URL into it.
        initContentView();
        initView();
        getPhoneBillPay();
    }

    private void initContentView() {
        setContentView(ResourceUtil.getLayoutResource(this,
                "leypay_phone_bill_pre_pay_activity"));
    }

    private void initView() {
        LePayActionBar lePayActionBar = (LePayActionBar) findViewById(ResourceUtil
                .getIdResource(this, "lepay_actionbar"));
        lePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_phone_pay")));
        lePayActionBar.setLeftButtonVisable(View.VISIBLE);
        lePayActionBar.setRightButtonVisable(View.GONE);
        lePayActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the action-bar button also ends with result 21.
                PhoneBillPayPreActivity.this.onBackPressed();
            }
        });
        initWebView();
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.pay_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Clears the cache so each payment session fetches fresh pages.
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LOG.logD("onPageStarted, url: " + url);
                showLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.logD("onPageFinished, url: " + url);
                showLoading(false);
                // The flag is consumed once and then cleared. Polling therefore starts only after
                // a page that pulled in the notify URL has finished loading.
                if (mGotoPayNotifyUrl) {
                    webPayFinish();
                    mGotoPayNotifyUrl = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.logD("shouldOverrideUrlLoading, url: " + url);
                // Returning false lets the WebView follow every navigation itself, so redirects
                // stay in this view, where onLoadResource can see them.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.logD("onLoadResource, url: " + url);
                // Matches by substring, so any resource URL containing the notify address counts,
                // including ones with extra query parameters.
                if (url.contains(mNotifyUrl)) {
                    mGotoPayNotifyUrl = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PhoneBillPayPreActivity.this);
                builder.setMessage("notification_error_ssl_cert_invalid");
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
    }

    private void getPhoneBillPay() {
        String mOrderId = mTradeInfo.getLepay_order_no();
        String partner = mTradeInfo.getMerchant_business_id();
        showLoading(true);
        // The callback runs onFinish whether the request succeeds or fails, and it always hides
        // the loading dialog first.
        mPhoneBillPayHelper.getPhoneBillPay(mChannelId, mOrderId, partner, "", new TaskListener<JSONObject>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<JSONObject> result) {
                showLoading(false);
                if (result.isOk()) {
                    JSONObject json = result.getResult();
                    if (json != null) {
                        // Stored for loopCheck, which queries the order state by this payment
                        // number rather than by the order number.
                        lepay_payment_no = json.optString("lepay_payment_no");
                        gotoPhonePay(json.optString("url"),
                                json.optString("pagenotify"));
                    } else {
                        ToastUtils.makeText(context, "json error");
                    }
                } else {
                    // On failure the activity stays open on an empty WebView after the toast. The
                    // user can only leave through back, which gives result 21.
                    ToastUtils.makeText(context, result.getDesc());
                }
            }
        });
    }

    /**
     * Set from the server's pagenotify value. It is the marker that onLoadResource looks for.
     */
    private String mNotifyUrl;
    /**
     * Set by onLoadResource and cleared by onPageFinished after polling starts.
     */
    private boolean mGotoPayNotifyUrl = false;

    private void gotoPhonePay(String url, String pagenotify) {
        // Assigned before loadUrl because onLoadResource matches against it as soon as loading
        // begins.
        mNotifyUrl = pagenotify;
        mWebView.loadUrl(url);
    }

    /**
     * 话费网页支付结束
     */
    private void webPayFinish() {
        LOG.logD("webPayFinish");
        // Polling is timed from here. Later rounds do not reset mTime, so the twenty-second limit
        // covers all rounds together.
        mTime = System.currentTimeMillis();
        showLoading(true);
        loopCheck();
    }

    private void huafeiPaySucc() {
        showLoading(false);
        Intent data = new Intent();
        data.putExtra("price", paymodes.getAutorenew_price());
        data.putExtra("lepay_order_no", mTradeInfo.getLepay_order_no());
        // Returns the renewal price and order number with result code 19 so the caller can report
        // the completed payment.
        setResult(19, data);
        finish();
    }

    private void huafeiPayFail() {
        showLoading(false);
        setResult(22);
        finish();
    }

    /**
     * 循环查询订单支付状态
     */
    private void loopCheck() {
        // Checked before each round. For example, if the limit is found passed at an elapsed time
        // of 20150 ms, the loop fails with result 22 without querying again. At 19900 ms, one more
        // round runs.
        if (System.currentTimeMillis() - mTime > TIME_LIMITE) {
            huafeiPayFail();
            return;
        }
        new AsyncTask<Void, Void, TaskResult<Bundle>>() {
            @Override
            protected TaskResult<Bundle> doInBackground(Void... params) {
                Message mes = new Message();
                try {
                    try {
                        // Runs on the background thread, so this spaces the queries two seconds
                        // apart without blocking the UI.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mes = mNetworkManager.createQueryOrderState(
                            lepay_payment_no, mTradeInfo
                                    .getMerchant_business_id(), null);
                } catch (LePaySDKException e) {
                    // mes is still the fresh Message here, so arg1 of -1 plus the error text make
                    // the round report a failure.
                    mes.arg1 = -1;
                    mes.getData().putString(com.letv.lepaysdk.model.Result.ResultConstant.errormsg, "网络数据异常");
                    e.printStackTrace();
                }
                if (mes == null) {
                    return null;
                }
                TaskResult<Bundle> result = new TaskResult<Bundle>();
                // An arg1 of 0 is the only success case. Any other value carries the Message's
                // data bundle so onPostExecute can read the error code.
                if (mes.arg1 == 0) {
                    result.setResultCode(true);
                } else {
                    result.setResultCode(false);
                    result.setResult(mes.getData());
                    result.setDesc(mes.getData().getString(
                            com.letv.lepaysdk.model.Result.ResultConstant.errormsg));
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Bundle> result) {
                super.onPostExecute(result);
                // Runs on the UI thread, so it can safely call finish or start the next round
                // through loopCheck.
                if (result.isOk()) {
                    showLoading(false);
                    huafeiPaySucc();
                } else {
                    Bundle hashMap = result.getResult();
                    if (hashMap
                            .containsKey(com.letv.lepaysdk.model.Result.ResultConstant.errorcode)) {
                        int errorCode = hashMap
                                .getInt(com.letv.lepaysdk.model.Result.ResultConstant.errorcode);
                        // Only error code 2005 schedules another round, which is still limited by
                        // the timeout. Any other code, or a bundle without a code, ends with
                        // result 22.
                        if (errorCode == 2005) {
                            loopCheck();
                        } else {
                            huafeiPayFail();
                        }
                    } else {
                        huafeiPayFail();
                    }
                }
            }
        }.execute();
    }

    private void showLoading(boolean needloading) {
        if (needloading) {
            if (mProgressDialog == null) {
                mProgressDialog = new MProgressDialog(this);
                // Not cancelable, so the back key cannot dismiss the dialog while a request or
                // poll is running.
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Set to null so the next showLoading(true) builds a new dialog. Repeated show
                // calls reuse the current one.
                mProgressDialog = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event id depends on hasHalfPay, and onPause sends the matching acEnd with the same
        // id.
        if (hasHalfPay) {
            LePayAgnesManger.getInstance().addAc("8.0", EventType.acStart) ;
        }else{
            LePayAgnesManger.getInstance().addAc("5.0", EventType.acStart) ;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasHalfPay) {
            LePayAgnesManger.getInstance().addAc("8.0", EventType.acEnd);
        }else{
            LePayAgnesManger.getInstance().addAc("5.0",EventType.acEnd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A back-click event is recorded only when the trade has a user id. With an empty id,
        // nothing is sent.
        if (TextUtils.isEmpty(mTradeInfo.getUserId())) {
        }else{
            if (hasHalfPay) {
                LePayAgnesManger.getInstance().addClick_version("8.1", "6", "返回", null) ;
            }else{
                LePayAgnesManger.getInstance().addClick_version("5.01", "8", "返回", null) ;
            }
        }
        LePayAgnesManger.getInstance().exit();
    }

    @Override
    public void onBackPressed() {
        // Result 21 is set before finish, so the caller always gets a code even if polling was in
        // progress.
        setResult(21);
        finish();
    }

}
