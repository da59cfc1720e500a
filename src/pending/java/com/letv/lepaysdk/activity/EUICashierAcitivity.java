/*
 * Shows a half-screen cashier that hosts EUIHalfPayFragment in the lepay_content container. The
 * context key is the merchant_no parameter taken from the lepayinfo extra. It is passed to the
 * fragment with the pay string and config. It also names the LePayManager state that is released
 * on destroy.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.fragment.EUIHalfPayFragment;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.Map;

public class EUICashierAcitivity extends FragmentActivity {

    private Fragment otherFragment, mainFragment;

    private String lepayinfo, contextKey;
    private LePayConfig config;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so disk and network access on the main thread is logged
        // from the start. A leaked SQLite object ends the process, because of penaltyDeath.
        setStrictMode();
        context = EUICashierAcitivity.this;
        setContentView(ResourceUtil.getLayoutResource(context,
                "lepay_cashier_acitivity_half"));
        checkData();
        initFragment();
        LOG.logE("" + toString());
    }

    /**
     * contextKey is set only when lepayinfo is present. Without that extra it stays null, and
     * onDestroy skips the release.
     */
    void checkData() {
        if (getIntent().hasExtra("lepayinfo")) {
            lepayinfo = getIntent().getStringExtra("lepayinfo");
            extraLepayInfo();
        }
        if (getIntent().hasExtra("lepay_config")) {
            config = (LePayConfig) getIntent().getSerializableExtra(
                    "lepay_config");
        }

    }

    void extraLepayInfo() {
        final Map<String, String> paramMaps = NetworkUtils
                .extractUrlMaps(lepayinfo);
        contextKey = NetworkUtils.keysToValues(paramMaps, "merchant_no");
    }

    public void initFragment() {
        mainFragment = new EUIHalfPayFragment();
        buildFragment(mainFragment, false);

    }

    /**
     * The fragment is added, not replaced. With isReplace true, mainFragment is hidden so that the
     * new fragment is the only one visible. otherFragment always points to the fragment added
     * last.
     */
    void buildFragment(Fragment fragment, boolean isReplace) {
        try {
            otherFragment = fragment;
            Bundle bundle = new Bundle();
            bundle.putSerializable("lepayinfo", lepayinfo);
            bundle.putSerializable("lepay_config", config);
            bundle.putString("lepay_context", contextKey);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            int id = ResourceUtil.getIdResource(context, "lepay_content");
            fragmentTransaction.add(id, fragment);
            if (isReplace) {
                fragmentTransaction.hide(mainFragment);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key reports CANCEL and then finishes through setResult. super.onKeyDown
            // still runs afterwards.
            case KeyEvent.KEYCODE_BACK:
                LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL,
                        "用户取消");
                setResult(RESULT_CANCELED, ELePayState.CANCEL, "用户取消");
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logD("onActivityResult");
    }

    private void setResult(int resultCode, ELePayState ePayStatus,
                           String content) {
        Intent mIntent = new Intent();
        mIntent.putExtra("ePayStatus", ePayStatus);
        mIntent.putExtra("content", content);
        this.setResult(resultCode, mIntent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases LePayManager state only for a key that was read from lepayinfo.
        if (null != contextKey) {
            LePayManager.getInstance().destroy(contextKey);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.logD("onConfigurationChanged");
    }

    public void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog().penaltyDeath().build());
    }

}
