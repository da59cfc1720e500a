/*
 * Base class for payment fragments: it inflates the subclass layout, then in onActivityCreated
 * reads the arguments bundle to load trade info, the skin map, config and payment modes, and
 * builds per-context managers. The lepay_context key drives this: with it, trade info comes from
 * TradeManager and the managers are created; without it, only the shared TradeInfo skin map is
 * used and the manager fields stay null. Subclasses get initView and then reInitSkin only after
 * these fields are set.
 */
package com.letv.lepaysdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.ETypeCY;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.CacheMap;
import com.letv.lepaysdk.utils.LOG;

/**
 *  @ Description: 基类fragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Of these argument keys, only PaymodesTAG is read by this class itself.
     */
    public static final String ConfigTAG = "ConfigTAG";
    public static final String TradeinfoTAG = "TradeinfoTAG";
    public static final String PaymodesTAG = "PaymodesTAG";
    public static final String langTag = "LangTag";
    protected Context context;
    protected LayoutInflater mLayoutInflater;
    protected ETypeCY mETypeCY;
    protected String contextKey;
    protected TradeInfo mTradeInfo;
    private View view;
    protected Paymodes paymodes;
    /**
     * Non-null defaults that stay in place when no arguments bundle is given; config also keeps
     * its default when lepay_config is absent.
     */
    protected CacheMap skinMaps = new CacheMap();
    protected LePayConfig config = new LePayConfig();
    protected LePayHelper lePayHelper;
    protected NetworkManager mNetworkManager;
    protected TradeManager mTradeManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        LOG.logD("onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.logD("onCreateView");
        // Kept in a field because getView and findViewById both answer from it; attachToRoot is
        // false since the fragment manager attaches the view.
        view = inflater.inflate(getLayoutResourceId(),container,false);
        return view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey("lepay_context")){
                contextKey = bundle.getString("lepay_context");
                mTradeInfo = TradeManager.getInstance().getTradeInfo(contextKey);
                // A key with no stored trade info falls back to the shared static skin map.
                if(mTradeInfo != null){
                    skinMaps = mTradeInfo.getSkinMaps();
                }else{
                    skinMaps = TradeInfo.skinMaps;
                }
                // Managers are built only when a context key is present, so without one
                // lePayHelper, mNetworkManager and mTradeManager remain null.
                initManager();
            }else{
               skinMaps = TradeInfo.skinMaps;
            }
            if(bundle.containsKey("lepay_config")){
                config = (LePayConfig) bundle.getSerializable("lepay_config");
            }
            if(bundle.containsKey(PaymodesTAG)){
                paymodes = (Paymodes) bundle.getSerializable(PaymodesTAG);
            }
        }
        // Views made in initView already exist when reInitSkin runs, and both see the fields
        // loaded above.
        initView();
        reInitSkin();
    }

    public abstract int getLayoutResourceId();
    public void initView(){
        mLayoutInflater = LayoutInflater.from(getActivity());
    }

    /**
     * Delegates to the stored view; calling this before onCreateView throws NullPointerException.
     */
    public View findViewById(int id){
        return view.findViewById(id);
    }
    void initManager(){
        // Initialises LePayManager for contextKey first, then fetches the network and trade
        // managers under that same key.
        LePayManager mLePayManager = LePayManager.getInstance();
        mLePayManager.initManager(getActivity(),contextKey);
        mNetworkManager = mLePayManager.getmNetworkManager(contextKey);
        mTradeManager = mLePayManager.getmTradeManager(contextKey);
        lePayHelper = new LePayHelper(getActivity(),contextKey);
    }

    /**
     * Hands state and message back to the launching activity under ePayStatus and content with
     * result code r, then finishes that activity.
     */
    protected void setResult(int r, ELePayState state,String errMsg) {
        Intent intent = new Intent();
        intent.putExtra("ePayStatus", state);
        intent.putExtra("content", errMsg);
        getActivity().setResult(r, intent);
        getActivity().finish();
    }

    /**
     * Empty hook for subclasses; called once from onActivityCreated after initView.
     */
    public void reInitSkin(){

    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.logD("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
