/*
 * Base screen for the payment activities. In onCreate it reads a context key from the
 * "lepay_context" extra and sets up shared services for that key. initManager has the LePayManager
 * singleton initialise the key, then takes the network and trade managers for it, builds a
 * LePayHelper and loads the config. Subclasses must call super.onCreate before using these fields.
 */
package com.letv.lepaysdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.LOG;

public class BaseActivity extends FragmentActivity {


    protected TradeInfo mTradeInfo;

    protected NetworkManager mNetworkManager;

    protected TradeManager mTradeManager;
    protected LePayHelper lePayHelper;
    protected String contextKey;

    protected LePayConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the extra is absent, and it is passed on unchanged to every call in
        // initManager.
        contextKey = getIntent().getStringExtra("lepay_context");
        initManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initManager(){
        // The local variable has the class's own name, so the class is written out in full here.
        // Inside this method a plain LePayManager means the variable.
        LePayManager LePayManager = com.letv.lepaysdk.LePayManager.getInstance();
        // The key is initialised here first, and only after that are its two managers fetched.
        LePayManager.initManager(this, contextKey);
        mNetworkManager = LePayManager.getmNetworkManager(contextKey);
        mTradeManager = LePayManager.getmTradeManager(contextKey);

        lePayHelper = new LePayHelper(this, contextKey);

        config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
        // A missing extra yields a default LePayConfig, so config is never null once onCreate has
        // run.
        if (config == null) {
            config = new LePayConfig();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.logD("onConfigurationChanged");
    }

    private void registerSystemLocalChanged() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(systemLocalChangedReceiver, mFilter);
    }

    private void unregisterSystemLocalChanged() {
        if (systemLocalChangedReceiver != null) {
            unregisterReceiver(systemLocalChangedReceiver);
        }
    }

    /**
     * Every received action is logged. A locale change also finishes the activity, while the
     * receiver is registered.
     */
    private BroadcastReceiver systemLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.logE("action: " + action);

            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                finish();
            }
        }
    };


}
