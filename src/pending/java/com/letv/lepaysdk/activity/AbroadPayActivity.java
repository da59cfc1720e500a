/*
 * Hosts the overseas payment screen. onCreate reads the order, channel, config, post URL and loop
 * flag from intent extras. It then titles the action bar and places an AbroadPayFragment for the
 * channel and post URL in the container. Completion is reported through callSDKSucc or callFail,
 * which set a result code and finish, and refresh rebuilds the view. Going back returns result
 * code 20 when looping was requested.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.fragment.AbroadPayFragment;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

public class AbroadPayActivity extends BaseActivity {
    /**
     * 参数：密钥
     */
    public static final String PARAME_SECCODE = "PARAME_SECCODE";
    public static final String PARAME_EMAIL = "PARAME_EMAIL";
    public static final String TAG_CHANNEL = "TAG_CHANNEL";
    public static final String TAG_DATA = "TAG_DATA";
    public static final String TAG_LANG = "TAG_LANG";
    public static final String TAG_CONFIG = "TAG_CONFIG";
    public static final String TAG_POSTURL = "TAG_POSTURL";
    public static final String TAG_LOOP = "TAG_LOOP";

    // actionbar
    private LePayActionBar mActionBar;
    private String title;
    private OrderInfo orderInfo;
    private String secCode;
    private String paypalEmail;
    private String data;
    private Channel channel;
    /**
     * This private field hides BaseActivity's config. Code in this class therefore sees the
     * TAG_CONFIG extra, which may be null, and not the default that BaseActivity supplies.
     */
    private LePayConfig config;

    private static final int MESSAGE_LOOP = 199;
    private static final Long LOOP_SHORT = 6000L;
    private static final Long LOOP_LONG = 60000L;
    private Long LOOP_TIME = LOOP_SHORT;
    private int mLoopCount = 100;
    private String postUrl;
    private boolean isStop = false;
    private boolean isLoop;
    /**
     * Guards callSDKSucc so the success result is set, and the activity finished, only once.
     */
    private boolean isCalled = false;
    /**
     * This also hides the inherited contextKey. It is set only when the lepay_context extra is
     * present.
     */
    private String contextKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_abroad_pay_activity"));
        checkData();
        initView();
        setListeners();

    }

    private void checkData() {
        Intent intent = getIntent();

        // With no intent, every field keeps its default: strings and objects stay null and isLoop
        // stays false.
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("titleTAG")) {
            title = intent.getStringExtra("titleTAG");
        }
        if (intent.hasExtra(PARAME_SECCODE)) {
            secCode = intent.getStringExtra(PARAME_SECCODE);
        }
        if (intent.hasExtra(PARAME_EMAIL)) {
            paypalEmail = intent.getStringExtra(PARAME_EMAIL);
        }
        if (intent.hasExtra(TAG_DATA)) {
            data = intent.getStringExtra(TAG_DATA);
            // orderInfo is parsed from the "orderInfo" member of the TAG_DATA JSON, and the raw
            // string is kept in data.
            orderInfo = OrderInfo.fromJson(JsonUtils.getData(data, String.class, new String[]{"orderInfo"}));
        }
        if (intent.hasExtra(TAG_CONFIG)) {
            config = (LePayConfig) intent.getSerializableExtra(TAG_CONFIG);
        }
        if (intent.hasExtra(TAG_CHANNEL)) {
            channel = (Channel) intent.getSerializableExtra(TAG_CHANNEL);
        }

        if (intent.hasExtra(TAG_POSTURL)) {
            postUrl = intent.getStringExtra(TAG_POSTURL);
        }

        if (intent.hasExtra(TAG_LOOP)) {
            isLoop = intent.getBooleanExtra(TAG_LOOP, false);
        }

        if (intent.hasExtra("lepay_context")) {
            contextKey = intent.getStringExtra("lepay_context");
        }

    }

    private void initView() {
        // title
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        mActionBar.setRightButtonVisable(View.GONE);
        // A non-empty title from the config wins. Otherwise the titleTAG extra is used, which may
        // be null.
        if (config != null && !TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(title);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // When offline, nothing is replaced and an empty transaction is committed. The container
        // then keeps whatever it already held, such as a fragment placed by an earlier call.
        if (isNetworkOk()) {
            ft.replace(ResourceUtil.getIdResource(this, "frame_container"), AbroadPayFragment.getInstance(channel, postUrl));
        }
        ft.commit();

    }


    private void setListeners() {
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbroadPayActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // the result must be set before the activity finishes, or it is lost
        if (isLoop) {
            setResult(20);
        }

        super.onBackPressed();
    }

    /**
     * 判断网络状态
     */
    public boolean isNetworkOk() {
        boolean mark = false;
        ConnectivityManager connectivity = null;
        try {
            connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            // The device counts as online only if an active network exists and reports itself both
            // available and connected.
            if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected()) {
                mark = true;
            } else {
                mark = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mark;
    }

    public void refresh() {
        // Runs initView again. The title is reset and, when online, a fresh AbroadPayFragment
        // replaces the current one.
        initView();
    }

    public void callSDKSucc(String price) {

        // A second success call returns at once, so setResult and finish run only for the first.
        if(isCalled){
            return;
        }
        isCalled = true;

        // The dialog is dismissed before finish because showDialog does nothing once the activity
        // is finishing.
        showDialog(false);
        Intent it = new Intent();
        it.putExtra("price", price);
        // Sets result code 16 with the price extra for the activity that started this one for a
        // result.
        setResult(16, it);
        finish();

    }

    public void showDialog(boolean isShow) {
        // Once the activity is finishing, it neither shows nor dismisses the dialog.
        if(isFinishing()){
            return;
        }
        if (isShow) {
            MProgressDialog.showProgressDialog(this);
        } else {
            MProgressDialog.dismissProgressDialog();
        }

    }

    public void callFail() {
        showDialog(false);
        // Sets result code 17 with no data extra.
        setResult(17);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
