/*
 * Runs a half-screen payment sheet: it sends the URL-style parameter string from the fragment
 * arguments through LePayHelper.cnPay, stores the returned TradeInfo and shows the order with one
 * chosen pay mode or the whole list. The LoadNetState value picks which panels are visible and
 * what the cancel button does. Tapping pay creates a channel payment on a task and routes its
 * content by pay_type to AliPay, WXPay, an external URI or order polling. Every outcome ends
 * either in a result fragment shown through CardPayHelper or in finishing the host activity with
 * an ePayStatus intent.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class EUIHalfPayFragment extends Fragment implements View.OnClickListener {

    /**
     * View references below are looked up once in init; every later method that touches them
     * assumes init has already run.
     */
    private LinearLayout lepay_paynow_ll;

    private LinearLayout lepay_pay_ll;

    private View lepay_paylist_ll;

    private View lepay_networkerror_rl;

    private View lepay_line_bottom;

    private View lepay_line_top;

    private View lepay_title_fl2;

    private TextView lepay_tv_orderno;

    private TextView lepay_tv_money;

    private TextView lepay_tv_title;

    private TextView lepay_tv_dec;

    private TextView lepay_tv_active;

    private ListView lepay_paytype_list;

    private ImageView lepay_iv_paytype;

    private ImageView lepay_iv_logo;

    private TextView lepay_tv_paynow;

    private TextView lepay_tv_cancel;

    private TextView lepay_tv_paylist;

    private TextView lepay_halfpay_title;

    private TextView lepay_tv_cancel2;

    private TextView lepay_tv_networkerror;

    private TextView lepay_tv_money_label;

    private TextView lepay_tv_orderno_label;

    private TextView lepay_tv_prompt;

    private GifImageView lepay_gifImageView;

    /**
     * Current screen state, written only by loadState; onClick reads it to decide what the cancel
     * button means, and onConfigurationChanged re-applies it.
     */
    private LoadNetState loadNetState = LoadNetState.loading;

    /**
     * Obtained from LePayManager for contextKey in initManager; onResult stores the TradeInfo here
     * and reads it back into mTradeInfo.
     */
    protected TradeManager mTradeManager;

    /**
     * Also keyed by contextKey; receives the trade sign in onResult and performs the createPay
     * variants in alipayWxPay.
     */
    protected NetworkManager mNetworkManager;

    /**
     * Must exist before checkData runs, because cnPay calls it directly.
     */
    protected LePayHelper lePayHelper;

    /**
     * Used both for order-state queries and for showing the result fragment.
     */
    protected CardPayHelper cardPayHelper;

    /**
     * Only hidden when polling gives up in getOrderStateTimerTask.
     */
    private MProgressDialog mProgressDialog;

    /**
     * Created in initPayType before payCallBacks attaches its result callback, so that order must
     * be kept.
     */
    private AliPay mAliPay;

    private WXPay mWxPay;

    /**
     * Null until the first successful cnPay result; onClick, initText and the polling paths read
     * it.
     */
    protected TradeInfo mTradeInfo;

    /**
     * The pay mode chosen last in initText; the pay button sends it to alipayWxPay.
     */
    private Paymodes paymodes;

    /**
     * Payment number from the latest create-pay response; the broadcast receiver and the waiting
     * dialog use it as both order_no and lePayPaymentNo for polling.
     */
    private String alipay_lepay_payment_no;

    /**
     * Key under which LePayManager, TradeManager and LePay keep this payment's state; taken from
     * the "lepay_context" argument.
     */
    protected String contextKey;

    /**
     * Raw parameter string from the "lepay_context"-style arguments; cnPay both sends it and
     * parses merchant_no, locale and language from it.
     */
    private String lepayinfo;

    /**
     * Text shown in the network-error panel and reported as the failure content when
     * lepay_tv_cancel2 is tapped.
     */
    private String errormsg;

    /**
     * Read from the "lepay_config" argument; hasShowPaySuccessPayResult reads its
     * hasShowPaySuccess flag, so a success callback needs this argument present.
     */
    private LePayConfig lePayConfig;

    /**
     * One receiver instance is reused; alipayWxPay unregisters it before registering again so it
     * is never registered twice.
     */
    private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();

    /**
     * Starts as "0" and is replaced by the trade price in initText; it is the content reported on
     * success.
     */
    private String price = "0";

    public String getLepayinfo() {
        return lepayinfo;
    }

    public void setLepayinfo(String lepayinfo) {
        this.lepayinfo = lepayinfo;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lepay_half_pay_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Arguments are read before anything else, then the steps run in a fixed order: views first
     * (loadState needs them), managers and helpers next (cnPay needs lePayHelper), pay objects
     * before their callbacks, and the network request last. With no arguments bundle nothing is
     * initialised and the sheet stays blank.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("EUIHalfPayFragment", "onActivityCreated");
        validContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("lepayinfo"))
                lepayinfo = bundle.getString("lepayinfo");
            if (bundle.containsKey("lepay_config"))
                lePayConfig = (LePayConfig) bundle.getSerializable("lepay_config");
            if (bundle.containsKey("lepay_context"))
                contextKey = bundle.getString("lepay_context");
            init(getView());
            initManager();
            initPayType();
            payCallBacks();
            checkData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("EUIHalfPayFragment", "onResume");
        validContext();
    }

    /**
     * The view is not rebuilt here, so re-running loadState with the saved state restores the
     * panel visibility and reloads every resource string for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("EUIHalfPayFragment", "onConfigurationChanged");
        Log.e("EUIHalfPayFragment", "loadNetState: " + loadNetState);
        loadState(loadNetState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null when the fragment is detached or its activity is finishing; async callbacks
     * check this first so they do not touch a gone activity.
     */
    Activity validContext() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            LOG.logE("activity is null or finish or destroyed");
            return null;
        }
        return activity;
    }

    @Override
    public void onClick(View v) {
        // The pay button is disabled for 1000 ms so a quick double tap cannot start two create-pay
        // requests.
        if (v == lepay_tv_paynow) {
            lepay_tv_paynow.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_tv_paynow.setClickable(true);
                }
            }, 1000);
            String lepay_order_no = mTradeInfo.getLepay_order_no();
            String merchant_business_id = mTradeInfo.getMerchant_business_id();
            alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
        } else if (v == lepay_tv_paylist) {
            loadState(LoadNetState.showList);
        } else if (v == lepay_tv_cancel) {
            if (LoadNetState.showList.equals(loadNetState)) {
                loadState(LoadNetState.showPay);
            } else if (LoadNetState.netError.equals(loadNetState)) {
                if (lepayinfo != null)
                    cnPay(lepayinfo);
            } else {
                // Cancel reports CANCEL both to LePay for contextKey and to the caller through
                // setResult with code 0, which equals Activity.RESULT_CANCELED.
                LePay.getInstance(validContext()).finishPay(contextKey, ELePayState.CANCEL, "cancel()");
                Intent intent = new Intent();
                intent.putExtra("ePayStatus", ELePayState.CANCEL);
                intent.putExtra("content", "cancel()");
                validContext().setResult(0, intent);
                validContext().finish();
            }
        } else if (v == lepay_tv_cancel2) {
            LePay.getInstance(validContext()).finishPay(contextKey, ELePayState.FAILT, errormsg);
            Intent intent = new Intent();
            intent.putExtra("ePayStatus", ELePayState.FAILT);
            intent.putExtra("content", errormsg);
            validContext().setResult(0, intent);
            validContext().finish();
        }
    }

    /**
     * Parses lepayinfo as URL query pairs and takes merchant_no as contextKey.
     */
    void extraLepayInfo() {
        Map<String, String> maps = NetworkUtils.extractUrlMaps(lepayinfo);
        contextKey = NetworkUtils.keysToValues(maps, "merchant_no");

    }

    /**
     * Starts the trade-info request; everything else on screen waits for its result.
     */
    void checkData() {
        cnPay(lepayinfo);
    }

    /**
     * LePayManager is initialised for contextKey before its managers are fetched, so both getters
     * see state for this key.
     */
    void initManager() {
        LePayManager lePayManager = LePayManager.getInstance();
        lePayManager.initManager(validContext(), contextKey);
        mNetworkManager = lePayManager.getmNetworkManager(contextKey);
        mTradeManager = lePayManager.getmTradeManager(contextKey);

        lePayHelper = new LePayHelper(validContext(), contextKey);
        cardPayHelper = new CardPayHelper(validContext(), contextKey);
    }

    void init(View view) {
        lepay_paytype_list = (ListView) view.findViewById(R.id.lepay_paytype_list);
        lepay_tv_title = (TextView) view.findViewById(R.id.lepay_tv_title);
        lepay_tv_dec = (TextView) view.findViewById(R.id.lepay_tv_dec);
        lepay_tv_orderno = (TextView) view.findViewById(R.id.lepay_tv_orderno);
        lepay_tv_money = (TextView) view.findViewById(R.id.lepay_tv_money);
        lepay_iv_paytype = (ImageView) view.findViewById(R.id.lepay_iv_paytype);
        lepay_iv_logo = (ImageView) view.findViewById(R.id.lepay_iv_logo);
        lepay_tv_paynow = (TextView) view.findViewById(R.id.lepay_tv_paynow);
        lepay_tv_cancel = (TextView) view.findViewById(R.id.lepay_tv_cancel);
        lepay_tv_prompt = (TextView) view.findViewById(R.id.lepay_tv_prompt);
        lepay_gifImageView = (GifImageView) view.findViewById(R.id.lepay_gifImageView);
        lepay_paynow_ll = (LinearLayout) view.findViewById(R.id.lepay_paynow_ll);
        lepay_tv_paylist = (TextView) view.findViewById(R.id.lepay_tv_paylist);
        lepay_tv_active = (TextView) view.findViewById(R.id.lepay_tv_active);
        lepay_pay_ll = (LinearLayout) view.findViewById(R.id.lepay_pay_ll);
        lepay_halfpay_title = (TextView) view.findViewById(R.id.lepay_halfpay_title);
        lepay_line_top = view.findViewById(R.id.lepay_line_top);
        lepay_line_bottom = view.findViewById(R.id.lepay_line_bottom);
        lepay_networkerror_rl = view.findViewById(R.id.lepay_networkerror_rl);
        lepay_title_fl2 = view.findViewById(R.id.lepay_title_fl2);
        lepay_paylist_ll = view.findViewById(R.id.lepay_paylist_ll);
        lepay_tv_networkerror = (TextView) view.findViewById(R.id.lepay_tv_networkerror);
        lepay_tv_orderno_label = (TextView) view.findViewById(R.id.lepay_tv_orderno_label);
        lepay_tv_money_label = (TextView) view.findViewById(R.id.lepay_tv_money_label);
        lepay_tv_cancel2 = (TextView) view.findViewById(R.id.lepay_tv_cancel2);

        lepay_tv_paynow.setOnClickListener(this);
        lepay_tv_cancel.setOnClickListener(this);
        lepay_tv_paylist.setOnClickListener(this);
        lepay_tv_cancel2.setOnClickListener(this);

        // Choosing a list row re-runs initText with that position, which switches back to showPay
        // and shows the chosen mode.
        lepay_paytype_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initText(position);
            }
        });

    }

    /**
     * Fills the showPay panel from mTradeInfo and the pay mode at position, then rebuilds the list
     * adapter and checks whether the order is already paid. With no trade info yet it does
     * nothing.
     */
    void initText(int position) {
        if (mTradeInfo == null) {
            return;
        }

        loadState(LoadNetState.showPay);

        String merchant_no = mTradeInfo.getMerchant_no();
        // The order-number line shows merchant_no, which onResult copied into the trade info from
        // the request parameters.
        lepay_tv_orderno.setText(merchant_no);
        price = mTradeInfo.getPrice();
        lepay_tv_money.setText("￥" + price);

        List<Paymodes> paylist = mTradeInfo.getPaylist();
        int len = paylist.size();
        // An out-of-range position hides the list panel and returns early, skipping
        // payOrderStatus; for example a list of 3 with position 3 stops here.
        if (position >= len) {
            lepay_paylist_ll.setVisibility(View.GONE);
            return;
        } else {
            lepay_paylist_ll.setVisibility(View.VISIBLE);
        }

        if (paylist != null && len > 0) {
            paymodes = paylist.get(position);
            // The icon is fetched on a worker thread at 80 by 80 and written into lepay_iv_logo by
            // BitmapUtils.
            ThreadUtil.exec(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.loadBitmap(mNetworkManager, validContext(),
                            EUIHalfPayFragment.this.paymodes.getIcon_url(), 80,
                            80, lepay_iv_logo);
                }
            });

            lepay_tv_title.setText(paymodes.getName());
            lepay_tv_dec.setText(paymodes.getDesc());
            lepay_tv_dec.setVisibility(View.GONE);

            String pay_type = paymodes.getPay_type();
            // pay_type "2" gets the wechat artwork and green prompt; "1" and every other value get
            // the alipay artwork and blue prompt.
            if ("1".equals(pay_type)) {
                lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
                lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
            } else if ("2".equals(pay_type)) {
                lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_wechat);
                lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_green_b);
            } else {
                lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
                lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
            }

            lepay_tv_prompt.setText(paymodes.getDesc());

            // A new adapter is set on every selection so the list always reflects the current
            // paylist.
            lepay_paytype_list.setAdapter(new PayTypelistAdapter(paylist));
            // The prompt text set just above from desc is replaced here: a non-blank title wins,
            // else a non-empty desc, else the prompt is hidden.
            String name = paymodes.getTitle();
            if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
                lepay_tv_prompt.setText(name);
                lepay_tv_prompt.setVisibility(View.VISIBLE);
            } else {
                String name2 = paymodes.getDesc();
                if (!TextUtils.isEmpty(name2)) {
                    lepay_tv_prompt.setText(name2);
                    lepay_tv_prompt.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_prompt.setVisibility(View.GONE);
                }
            }

            String name1 = paymodes.getSubtitle();
            if (!TextUtils.isEmpty(name1) && name1.trim().length() > 0) {
                lepay_tv_active.setText(name1);
                lepay_tv_active.setVisibility(View.VISIBLE);
            } else {
                lepay_tv_active.setVisibility(View.GONE);
            }
        }
        // Runs last so an already paid order moves straight to the result screen after the panel
        // is filled.
        payOrderStatus();
    }

    /**
     * Records the state and sets all panel visibility for it; INVISIBLE keeps the pay panels'
     * space, GONE removes it. The cancel button reads cancel in showPay, back in showList and
     * retry (in blue) in netError, where lepay_tv_cancel2 becomes the cancel action.
     */
    void loadState(LoadNetState state) {
        loadNetState = state;
        if (LoadNetState.loading.equals(state)) {
            lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
            lepay_halfpay_title.setText(getResources().getString(R.string.lepay_half_paymentcenter));
            lepay_paynow_ll.setVisibility(View.INVISIBLE);
            lepay_paytype_list.setVisibility(View.GONE);
            lepay_pay_ll.setVisibility(View.INVISIBLE);
            lepay_gifImageView.setVisibility(View.VISIBLE);
            lepay_networkerror_rl.setVisibility(View.GONE);
            lepay_tv_cancel2.setVisibility(View.GONE);
            lepay_line_bottom.setVisibility(View.GONE);
        } else if (LoadNetState.showPay.equals(state)) {
            lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
            lepay_halfpay_title.setText(getResources().getString(R.string.lepay_half_paymentcenter));
            lepay_gifImageView.setVisibility(View.GONE);
            lepay_pay_ll.setVisibility(View.VISIBLE);
            lepay_paynow_ll.setVisibility(View.VISIBLE);
            lepay_paytype_list.setVisibility(View.GONE);
            lepay_tv_paynow.setVisibility(View.VISIBLE);
            lepay_line_top.setVisibility(View.VISIBLE);
            lepay_networkerror_rl.setVisibility(View.GONE);
            lepay_tv_cancel.setText(getResources().getString(R.string.lepay_half_pay_cancel));
            lepay_tv_cancel2.setVisibility(View.GONE);
            lepay_line_bottom.setVisibility(View.GONE);
        } else if (LoadNetState.showList.equals(state)) {
            lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
            lepay_halfpay_title.setText(getResources().getString(R.string.lepay_half_select_paytype));
            lepay_gifImageView.setVisibility(View.GONE);
            lepay_paynow_ll.setVisibility(View.GONE);
            lepay_pay_ll.setVisibility(View.VISIBLE);
            lepay_paytype_list.setVisibility(View.VISIBLE);
            lepay_tv_paynow.setVisibility(View.GONE);
            lepay_line_top.setVisibility(View.GONE);
            lepay_networkerror_rl.setVisibility(View.GONE);
            lepay_tv_cancel.setText(getResources().getString(R.string.lepay_half_pay_back));
            lepay_tv_cancel2.setVisibility(View.GONE);
            lepay_line_bottom.setVisibility(View.GONE);
        } else if (LoadNetState.netError.equals(state)) {
            lepay_tv_cancel.setTextColor(Color.parseColor("#2395ee"));
            lepay_halfpay_title.setText(getResources().getString(R.string.lepay_half_paymentcenter));
            lepay_paynow_ll.setVisibility(View.INVISIBLE);
            lepay_paytype_list.setVisibility(View.GONE);
            lepay_pay_ll.setVisibility(View.VISIBLE);
            lepay_gifImageView.setVisibility(View.GONE);
            lepay_networkerror_rl.setVisibility(View.VISIBLE);
            lepay_tv_paynow.setVisibility(View.GONE);
            lepay_line_top.setVisibility(View.GONE);
            lepay_tv_cancel2.setVisibility(View.VISIBLE);
            lepay_line_bottom.setVisibility(View.VISIBLE);
            lepay_tv_cancel.setText(getResources().getString(R.string.lepay_half_pay_reTry));
            lepay_tv_cancel2.setText(getResources().getString(R.string.lepay_half_pay_cancel));
            // The error panel shows whatever errormsg holds, so callers set errormsg before
            // switching to netError.
            lepay_tv_networkerror.setText(errormsg);
        }

        // These labels are set for every state so a configuration change reloads them too.
        lepay_tv_paynow.setText(getResources().getString(R.string.lepay_half_pay_pawnow));
        lepay_tv_money_label.setText(getResources().getString(R.string.lepay_half_pay_payMoney));
        lepay_tv_orderno_label.setText(getResources().getString(R.string.lepay_half_pay_orderNo));
        lepay_tv_paylist.setText(getResources().getString(R.string.lepay_half_ohters_paytype));
    }

    private void cnPay(final String data) {
        // Parameters are parsed from the same string before the request so onResult can copy
        // merchant_no, locale and language into the trade info.
        final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(data);
        lePayHelper.cnPay(data, new TaskListener<Message>() {
            @Override
            public void onPreExcuete() {
                loadState(LoadNetState.loading);
            }

            @Override
            public void onFinish(TaskResult<Message> taskResult) {
                Message msg = taskResult.getResult();
                // If the activity went away during the request the result is dropped, leaving the
                // view untouched.
                if (validContext() == null) {
                    return;
                }
                onResult(msg, paramMaps);
            }
        });
    }

    /**
     * Handles the cnPay Message by arg1: null or -1 is a network error, 0 carries a TradeInfo, and
     * any other value carries an error text in its data bundle.
     */
    private void onResult(Message msg, Map<String, String> paramMaps) {
        if (msg == null || msg.arg1 == -1) {
            ToastUtils.makeText(validContext(), getString(R.string.lepay_half_networkerror));
            errormsg = getString(R.string.lepay_half_networkerror);
            loadState(LoadNetState.netError);
        } else if (msg.arg1 == 0) {
            TradeInfo tradeInfo = (TradeInfo) msg.obj;
            // A missing TradeInfo only shows a toast, so the screen stays in the loading state.
            if (tradeInfo == null) {
                ToastUtils.makeText(validContext(), getString(R.string.lepay_half_paramerror));
                return;
            }
            loadState(LoadNetState.showPay);
            String merchant_no = NetworkUtils.keysToValues(paramMaps, "merchant_no");
            String locale = NetworkUtils.keysToValues(paramMaps, "locale");
            String language = NetworkUtils.keysToValues(paramMaps, "language");
            tradeInfo.setMerchant_no(merchant_no);
            tradeInfo.setLocale(locale);
            tradeInfo.setLanguage(language);
            // The trade info is stored under contextKey and mTradeInfo is read back from the
            // manager, so later reads see what TradeManager holds.
            mTradeManager.putTradeInfo(contextKey, tradeInfo);
            mNetworkManager.setSign(tradeInfo.getSign());
            mTradeInfo = mTradeManager.getTradeInfo(contextKey);
            // The first pay mode is selected by default.
            initText(0);
        } else {
            Bundle bundle = msg.getData();
            String errormsg1 = bundle.getString(Result.ResultConstant.errormsg);
            // An empty server error text falls back to the generic network-error string so the
            // error panel never shows blank.
            errormsg = TextUtils.isEmpty(errormsg1) ? getString(R.string.lepay_half_networkerror) : errormsg1;
            loadState(LoadNetState.netError);
        }
    }

    private void initPayType() {
        mAliPay = new AliPay();
        mWxPay = WXPay.getInstance(validContext());
        mProgressDialog = new MProgressDialog(validContext());
    }

    /**
     * List adapter for the pay modes; each row repeats the icon, artwork and prompt rules used in
     * initText.
     */
    private class PayTypelistAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<Paymodes> paymodeslist = new ArrayList<>();

        public PayTypelistAdapter(List<Paymodes> paymodes1) {
            // Keeps the caller's list itself, so getCount follows that list.
            paymodeslist = paymodes1;
            mInflater = LayoutInflater.from(validContext());
        }

        @Override
        public int getCount() {
            return paymodeslist.size();
        }

        @Override
        public Object getItem(int position) {
            return paymodeslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            convertView = mInflater.inflate(R.layout.lepay_half_pay_item, null);
            TextView lepay_tv_title = (TextView) convertView.findViewById(R.id.lepay_tv_title);
            TextView lepay_tv_dec = (TextView) convertView.findViewById(R.id.lepay_tv_dec);
            final ImageView lepay_iv_logo = (ImageView) convertView.findViewById(R.id.lepay_iv_logo);
            ImageView lepay_iv_paytype = (ImageView) convertView.findViewById(R.id.lepay_iv_paytype);
            TextView lepay_tv_prompt = (TextView) convertView.findViewById(R.id.lepay_tv_prompt);
            TextView lepay_tv_active = (TextView) convertView.findViewById(R.id.lepay_tv_active);

            final Paymodes paymodes = (Paymodes) getItem(position);
            if (paymodes != null) {
                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.loadBitmap(mNetworkManager, validContext(),
                                paymodes.getIcon_url(), 80, 80, lepay_iv_logo);
                    }
                });
                lepay_tv_title.setText(paymodes.getName());
                lepay_tv_dec.setText(paymodes.getDesc());
                lepay_tv_dec.setVisibility(View.GONE);
                String pay_type = paymodes.getPay_type();
                if ("1".equals(pay_type)) {
                    lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
                    lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
                } else if ("2".equals(pay_type)) {
                    lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_wechat);
                    lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_green_b);
                } else {
                    lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
                    lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
                }

                String name = paymodes.getTitle();
                if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
                    lepay_tv_prompt.setText(name);
                    lepay_tv_prompt.setVisibility(View.VISIBLE);
                } else {
                    String name1 = paymodes.getDesc();
                    if (!TextUtils.isEmpty(name1)) {
                        lepay_tv_prompt.setText(name1);
                        lepay_tv_prompt.setVisibility(View.VISIBLE);
                    } else {
                        lepay_tv_prompt.setVisibility(View.GONE);
                    }
                }
                String name2 = paymodes.getSubtitle();
                if (!TextUtils.isEmpty(name2) && name2.trim().length() > 0) {
                    lepay_tv_active.setText(name2);
                    lepay_tv_active.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_active.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }

    /**
     * The create-pay request runs in didCommand and stores its Message in the shared msg field,
     * which didCommandFinishInvokeMainThread then reads. If the request throws, msg stays the
     * blank Message from the field, gets arg1 -1 and falls to the final branch that shows the
     * network-error toast.
     */
    private void alipayWxPay(final Paymodes paymodes, final String order_no, final String merchant_no) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (validContext() == null) {
                    return;
                }
                // arg1 0 with a JSON body is the success path; the payment content is URL-decoded
                // and sent to the handler for the selected pay_type.
                if (msg.arg1 == 0) {
                    Object obj = msg.obj;
                    if (obj == null) {
                        Bundle bundle = msg.getData();
                        String errormsg = bundle.getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(validContext(), errormsg);
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) obj;
                    String content = jsonObject.optString("content");
                    String decodedContent = URLDecoder.decode(content);
                    final String pay_type = paymodes.getPay_type();
                    // Saved for the broadcast receiver and the polling paths, which query by this
                    // number.
                    alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
                    if ("1".equals(pay_type)) {
                        if (validContext() != null) {
                            mAliPay.pay(validContext(), decodedContent);
                        }
                    } else if ("2".equals(pay_type)) {
                        // The WXPay app must be installed and support payment; both failures show
                        // the same not-installed toast.
                        if (mWxPay.isWXAppInstalled()) {
                            if (mWxPay.isSupportWXPay()) {
                                mWxPay.wxpay(decodedContent);
                            } else {
                                ToastUtils.makeText(validContext(), getString(R.string.lepay_half_wx_noinstall));
                            }
                        } else {
                            ToastUtils.makeText(validContext(), getString(R.string.lepay_half_wx_noinstall));
                        }
                    } else if ("46".equals(pay_type)) {
                        // The content is opened as a URI in the external app; a broadcast with the
                        // action below carries the result back.
                        if (isAppInstalled(validContext(), "com.eg.android.AlipayGphone")) {
                            try {
                                // Unregistering first means a second tap does not register the
                                // receiver twice; unregistering one that is not registered throws,
                                // hence the catch.
                                validContext().unregisterReceiver(myBroadcastReciver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("cn.lepaysdk.alipay.action.broadcast");
                                validContext().registerReceiver(myBroadcastReciver, intentFilter);
                                Uri uri = Uri.parse(decodedContent);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            ToastUtils.makeText(validContext(), getString(R.string.lepay_half_alipay_noinstall));
                        }
                    } else if ("47".equals(pay_type)) {
                        // runCount is reset before each new polling chain because one counter is
                        // shared by all of them.
                        String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
                    } else {
                        ToastUtils.makeText(validContext(), getString(R.string.lepay_half_wx_noinstall));
                    }
                } else if (msg.arg1 == 1) {
                    Bundle bundle = msg.getData();
                    final String errormsg = bundle.getString(Result.ResultConstant.errormsg);
                    if (errormsg != null) {
                        ToastUtils.makeText(validContext(), errormsg);
                    }
                } else if (msg.arg1 == 1033 && "47".equals(paymodes.getPay_type())) {
                    try {
                        if (msg.obj != null) {
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
                        }
                    } catch (EmptyStackException e) {
                        e.printStackTrace();
                    }
                    showWaitingDialog();
                } else {
                    ToastUtils.makeText(validContext(), getString(R.string.lepay_half_networkerror));
                }
            }

            @Override
            public void didCommand() {
                try {
                    String pay_type = paymodes.getPay_type();
                    if ("46".equals(pay_type)) {
                        // This return URL is passed with the create request for pay_type "46".
                        String returnUrl = "lepaysdk://lepaysdk_alipayreturn_page";
                        msg = mNetworkManager.createAlipayContractPay(paymodes.getChannel_id(), order_no, merchant_no, returnUrl);
                    } else if ("47".equals(pay_type)) {
                        msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), order_no, merchant_no, paymodes.getBind_id());
                    } else {
                        msg = mNetworkManager.createPay(paymodes.getChannel_id(), order_no, merchant_no, null, null, null);
                    }
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, getString(R.string.lepay_half_networkerror));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists every installed package and checks membership by exact package name.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packagename);
    }

    /**
     * Receives the result broadcast for pay_type "46" and unregisters itself afterwards, so each
     * registration handles one result.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.lepaysdk.alipay.action.broadcast")) {
                String result = intent.getStringExtra("alipay_trade_status");
                // On "success" with a known payment number the order is polled; with no number
                // success is reported at once; any other status is a failure.
                if (result.equals("success")) {
                    if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
                        String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
                    } else {
                        payResultState(price, HalfPayResultFragment.PayResultState.paySuccess);
                    }
                } else {
                    payResultState(null, HalfPayResultFragment.PayResultState.payFailt);
                }
            }
            validContext().unregisterReceiver(this);
        }
    }

    /**
     * Routes SDK results: AliPay status "9000" and WXPay errCode 0 go to the success path, AliPay
     * "4000" shows the not-installed toast, and everything else shows the failure result with the
     * SDK's text.
     */
    private void payCallBacks() {
        mAliPay.setAliPayCallback(new AliPayCallback() {
            @Override
            public void aliPayCalledBack(String result) {
                LOG.logI("支付宝" + result);
                if (validContext() == null) {
                    return;
                }
                AliPayResult aliPayResult = new AliPayResult(validContext(), result);
                String staus = aliPayResult.getStaus();
                if (TextUtils.equals(staus, "9000")) {
                    hasShowPaySuccessPayResult();
                } else if (TextUtils.equals(staus, "4000")) {
                    ToastUtils.makeText(validContext(), getString(R.string.lepay_half_alipay_noinstall));
                } else {
                    String resultStatusValue = aliPayResult.getResultStatusValue(staus);
                    payResultState(resultStatusValue, HalfPayResultFragment.PayResultState.payFailt);
                }
            }
        });
        mWxPay.setCallback(new WXPayCallback() {
            @Override
            public void wxPayCallback(BaseResp baseResp) {
                if (validContext() == null) {
                    return;
                }
                if (baseResp.errCode != 0) {
                    payResultState(baseResp.errStr, HalfPayResultFragment.PayResultState.payFailt);
                } else {
                    hasShowPaySuccessPayResult();
                }
            }
        });
    }

    /*
     * 用户等待支付界面
     */
    public void showWaitingDialog() {
        // Builds the waiting dialog for pay_type "47"; the close button is hidden and outside
        // touches do not cancel it, so its button is the only way out.
        View view = View.inflate(validContext(), R.layout.lepay_pay_waiting, null);
        TextView lepay_tv_state = (TextView) view.findViewById(R.id.lepay_tv_state);
        TextView lepay_tv_stateDes = (TextView) view.findViewById(R.id.lepay_tv_stateDes);
        TextView lepay_tv_ok = (TextView) view.findViewById(R.id.lepay_tv_ok);
        lepay_tv_state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！");
        lepay_tv_stateDes.setText("支付前请不要关闭窗口");
        lepay_tv_ok.setText("查看支付结果");
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(validContext());
        builder.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = builder.create();
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lePayCustomDialog.dismiss();
                // Dismissing resets runCount and starts polling with isShowWaitingFail true.
                String merchant_business_id = mTradeInfo.getMerchant_business_id();
                runCount = 0;
                validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, true);
            }
        });
        builder.hideCloseButton();
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }

    /*
     * 验证通道订单状态（等待支付）
     */
    void validOrderState(final String order_no, final String merchant_no, final String lePayPaymentNo, final boolean isShowWaitingFail) {
        // Success shows the paid result with price; error code 2005 schedules another query
        // through getOrderStateTimerTask; any other code, or none, shows a failure with the task
        // description.
        cardPayHelper.queryOrderState(order_no, merchant_no, null, new TaskListener<Bundle>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<Bundle> taskResult) {
                if (validContext() == null) {
                    return;
                }
                if (taskResult.isOk()) {
                    payResultState(price, HalfPayResultFragment.PayResultState.paySuccess);
                } else {
                    Bundle result = taskResult.getResult();
                    int ecode = -1;
                    if (result.containsKey(Result.ResultConstant.errorcode)) {
                        ecode = result.getInt(Result.ResultConstant.errorcode);
                        if (ecode == 2005) {
                            getOrderStateTimerTask(order_no, merchant_no, lePayPaymentNo, isShowWaitingFail);
                        } else {
                            payResultState(taskResult.getDesc(), HalfPayResultFragment.PayResultState.payFailt);
                        }
                    } else {
                        payResultState(taskResult.getDesc(), HalfPayResultFragment.PayResultState.payFailt);
                    }
                }
            }
        });
    }

    /**
     * Created when the fragment object is built, so it posts to that thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * Number of delayed re-queries in the current polling chain.
     */
    int runCount = 0;

    /*
     * 查询订单状态机制（等待支付）
     */
    void getOrderStateTimerTask(final String order_no, final String merchant_no, final String lePayPaymentNo, final boolean isShowWaitingFail) {
        // Each tick either re-queries or gives up. Trace: after the first query, ticks with
        // runCount 0 to 10 re-query and count up, giving 11 re-queries; the next tick sees 11 and
        // reports failure, about 12 ticks of 3 s, roughly 36 s plus network time.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (runCount > 10) {
                    mProgressDialog.hide();
                    payResultState(null, HalfPayResultFragment.PayResultState.payFailt);
                } else {
                    validOrderState(order_no, merchant_no, lePayPaymentNo, isShowWaitingFail);
                    runCount++;
                }
            }
        };
        // Every retry waits 3 s.
        handler.postDelayed(runnable, 1000 * 3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every result screen goes through CardPayHelper for contextKey; the re-pay callback only
     * logs.
     */
    public void payResultState(String msg, HalfPayResultFragment.PayResultState state) {
        cardPayHelper.showResultFragment_eui(contextKey, msg, state, new PayResultCallBack() {
            @Override
            public void onRePay() {
                LOG.logD("payResultState");
            }
        });
    }

    /**
     * With hasShowPaySuccess set the success result fragment is shown; otherwise success with
     * price is reported to LePay and the caller and the activity finishes with RESULT_OK.
     */
    void hasShowPaySuccessPayResult() {
        if (lePayConfig.hasShowPaySuccess) {
            payResultState(price, HalfPayResultFragment.PayResultState.paySuccess);
        } else {
            LOG.logD("HalfPayResultFragment paySuccess: " + price);
            LePay.getInstance(validContext()).finishPay(contextKey, ELePayState.OK, price);
            Intent intent = new Intent();
            intent.putExtra("ePayStatus", ELePayState.OK);
            intent.putExtra("content", price);
            validContext().setResult(Activity.RESULT_OK, intent);
            validContext().finish();
        }
    }

    /**
     * Order status 1 sends the user to the success result with a fixed message instead of letting
     * them pay again.
     */
    void payOrderStatus() {
        if (mTradeInfo.getOrderstatus() == 1) {
            payResultState("订单已支付，请勿重复支付", HalfPayResultFragment.PayResultState.paySuccess);
        }
    }

    /**
     * Screen states applied by loadState: loading spinner, single pay mode, pay-mode list and
     * network error.
     */
    enum LoadNetState {
        loading, showPay, showList, netError
    }
}
