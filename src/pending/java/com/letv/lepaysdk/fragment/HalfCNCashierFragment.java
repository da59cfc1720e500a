/*
 * Renders a half-screen cashier that lists the trade's pay modes and sends the user's choice down
 * the matching payment route. onActivityCreated builds the rows from mTradeInfo, wires the Alipay
 * and WeChat result callbacks and the cancel button, and prepares the card helper. A row click
 * sets position and selectItemView, then onItemSelectedClick branches on pay_type, or on
 * channel_id when no pay_type matches. Some routes make a network request on a worker thread and
 * finish on the UI thread, others start activities whose results come back through
 * onActivityResult, and the SMS-code route chains checkCode, queryVerifyCode and validPayOk
 * through the shared sendby value. Most outcomes end in the host activity's loopOrderState,
 * hasShowPaySuccess or payResultState.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.activity.CreditCardPayActivity;
import com.letv.lepaysdk.activity.DebitCardPayActivity;
import com.letv.lepaysdk.activity.HalfCashierAcitivity;
import com.letv.lepaysdk.activity.PhoneBillPayPreActivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.callback.RefreshDataCallback;
import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.ClearEditText;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.SelectDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.letv.tracker2.enums.EventType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unionpay.UPPayAssistEx;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps all per-screen payment state in instance fields that the click handlers, the async
 * callbacks and the timer read and write on the UI thread, so a field set by one step, such as
 * selectItemView or alipay_lepay_payment_no, is what a later step relies on.
 */
public class HalfCNCashierFragment extends BaseFragment {
    private LinearLayout lepay_cashier_paytype_list;
    private TextView lepay_cashier_moeny;

    /**
     * Amount that is shown and passed to every polling and result call. It is replaced from
     * mTradeInfo in onActivityCreated and, when the first mode of an auto-renew order is 368 or
     * 369, by that mode's autorenew_price in createViews.
     */
    private String price = "0"; // 价格
    /**
     * Set when a 368 or 369 mode is selected or is listed first. onActivityResult reports it
     * instead of price when a result arrives with resultCode 19.
     */
    private String autorenew_price = "0"; // 包月的价格
    private String merchant_business_id;

    /**
     * Host activity, cast in onCreate. Attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private HalfCashierAcitivity context;
    private MProgressDialog mProgressDialog;
    /**
     * Payment number taken from the most recent create-pay response. The waiting dialog and the
     * broadcast receiver read it later, and the receiver uses its emptiness to choose between
     * polling and reporting success directly.
     */
    private String alipay_lepay_payment_no;

    /**
     * Countdown for the SMS-code button. startTimer creates it and onDestroy cancels it.
     */
    private MessageCountTimer mMessageTimer;

    private TextView lepay_cashier_trade_no;
    private LinearLayout lepay_cashier_trade_area;
    private CardPayHelper cardPayHelper;
    private TextView lepay_actionbar_main_title;

    private String lepay_all_currency;

    private LinearLayout lepay_ll_cancel;
    private TextView lepay_pay_cancel;

    private LinearLayout lepay_ll_isContinuousmonth;
    private RelativeLayout lepay_rl_paymoney;
    private TextView lepay_tv_pay_protocol;
    private TextView lepay_no_title;

    /**
     * A single receiver instance that the pay-type 46 branch registers before each launch. It
     * unregisters itself after its first broadcast.
     */
    private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();

    private AliPay mAliPay;
    private WXPay mWxPay;
    /**
     * Filled only from the WeChat signing response in wxQianyue and read by the polling in
     * onResume.
     */
    private String lepay_order_no;

    /**
     * The row last clicked, or the row whose code button was pressed. createGetVerifyCodeParams
     * reads its tag as a list index and toBindedCoardPay reads its code field, so both need a
     * prior click to have set it.
     */
    private View selectItemView;
    /**
     * Query channel from the signing response, passed to loopOrderState in onResume.
     */
    private String query_channel;
    /**
     * Helper used by the whole SMS-code flow (checkCode, queryVerifyCode, validPayOk). It is built
     * in initCardPayHelper, separately from cardPayHelper.
     */
    CardPayHelper payHelper;
    private View lepay_cashier_sview;

    /**
     * Non-null only while a code countdown is running. The code buttons refuse new requests while
     * it is set, and the timer's onFinish clears it.
     */
    private View hasSendMesageItemView;

    /**
     * Value returned by a successful checkCode. It must be present before queryVerifyCode and pay,
     * which both forward it.
     */
    private String sendby;

    /**
     * Index of the last clicked row, read from the row's tag. It starts at 0.
     */
    int position = 0;

    @Override
    public int getLayoutResourceId() {
        // The layout is looked up by name at runtime through ResourceUtil, as are all views,
        // strings and drawables in this class.
        return ResourceUtil.getLayoutResource(getActivity(),
                "lepay_fragment_cn_cashier_half");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts once so that every later call can reach host methods such as loopOrderState and
        // visablePanel.
        context = (HalfCashierAcitivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Price is loaded before createViews so that the amount label can fall back to it when the
        // first mode is not an auto-renew mode.
        price = mTradeInfo.getPrice();
        LOG.logD("onActivityCreated");
        // Order matters: payCallBacks dereferences mAliPay and mWxPay, so it must run after
        // initPayType. The rows built here can only be clicked after this method returns, by which
        // time every helper exists.
        createViews(true);
        initPayType();
        initViewText();
        payCallBacks();
        setlistener();
        // payHelper must exist before any code button is tapped, because checkCode uses it without
        // a null check.
        initCardPayHelper();
    }

    /**
     * 初始化各种支付
     */
    private void initPayType() {
        // 初始化支付宝
        mAliPay = new AliPay();
        // 微信支付
        mWxPay = WXPay.getInstance(getActivity());
        // Built with the same context and key as payHelper. The SMS-code methods below use
        // payHelper, not this instance.
        cardPayHelper = new CardPayHelper(context, contextKey);
    }

    @Override
    public void initView() {
        super.initView();
        // Binds every view by resource name. initViewText and createViews assume these lookups
        // succeeded.
        lepay_cashier_sview = findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_sview"));
        lepay_actionbar_main_title = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
        lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny"));
        lepay_cashier_trade_no = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_trade_no"));
        lepay_pay_cancel = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_pay_cancel"));
        lepay_cashier_paytype_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(context,
                "lepay_cashier_paytype_list"));
        lepay_cashier_trade_area = (LinearLayout) findViewById(ResourceUtil.getIdResource(context,
                "lepay_cashier_trade_area"));
        lepay_no_title = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_no_title"));
        lepay_ll_cancel = (LinearLayout) findViewById(ResourceUtil.getIdResource(context,
                "lepay_ll_cancel"));
        lepay_ll_isContinuousmonth = (LinearLayout) findViewById(ResourceUtil.getIdResource(context,
                "lepay_ll_isContinuousmonth"));
        lepay_rl_paymoney = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context,
                "lepay_rl_paymoney"));
        lepay_tv_pay_protocol = (TextView) findViewById(ResourceUtil.getIdResource(context,
                "lepay_tv_pay_protocol"));
        // Opens the auto-renew service agreement in ProtocolActivity, passing a fixed title and
        // page address as extras.
        lepay_tv_pay_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("title", "连续包月服务协议");
                intent.putExtra("key_url", "http://protocol.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad");
                startActivity(intent);
            }
        });
        // The dialog is created here and dismissed unconditionally in onDestroy, so initView must
        // run before the fragment is destroyed.
        mProgressDialog = new MProgressDialog(context);
    }

    /**
     * 显示支付中心Title 商家名称 商家订单等信息
     */
    private void initViewText() {
        // A configured centre title takes priority. Without one, the default string resource is
        // shown.
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            lepay_actionbar_main_title.setText(config.lepaymentCenterTitle);
        } else {
            lepay_actionbar_main_title.setText(getString(ResourceUtil.getStringResource(context,
                    "lepay_leshi_pay")));
        }
        String merchant_no = mTradeInfo.getMerchant_no();
        // A null merchant number is shown as empty text instead of being passed to setText.
        if (TextUtils.isEmpty(merchant_no)) {
            merchant_no = "";
        }
        lepay_cashier_trade_no.setText(merchant_no);
        merchant_business_id = mTradeInfo.getMerchant_business_id();
        // The auto-renew block is shown only when the flag is exactly "1"; null or any other value
        // hides it.
        if ("1".equals(mTradeInfo.getIsContinuousmonth())) {
            lepay_ll_isContinuousmonth.setVisibility(View.VISIBLE);
        } else {
            lepay_ll_isContinuousmonth.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lepay_rl_paymoney.getLayoutParams();
        }
    }

    private void setlistener() {
        lepay_ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();

                map.put("button_id", "4");
                map.put("button_name", "取消");
                // The trade area is GONE only after the list has been expanded through the "other
                // pay types" row, so the analytics page id is "7.0" for the expanded list and
                // "6.0" for the first view.
                if (lepay_cashier_trade_area.getVisibility() == View.GONE) {
                    //7.0
                    LePayAgnesManger.getInstance().addClick_payTypelist("7.0", map);
                } else {
                    //6.0
                    LePayAgnesManger.getInstance().addClick_payTypelist("6.0", map);
                }

                Intent intent = new Intent();
                // Tells LePay that the payment was cancelled, then returns RESULT_OK to the
                // caller. The cancel state itself travels in the ePayStatus and content extras,
                // not in the result code.
                LePay.getInstance(context.getApplicationContext()).finishPay(contextKey, ELePayState.CANCEL,
                        "cancel");
                intent.putExtra("ePayStatus", ELePayState.CANCEL);
                intent.putExtra("content", "cancel");
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        });
    }

    /**
     * Routes the chosen mode to its payment path. pay_type is tested first, in order, and
     * channel_id 56 or 57 is consulted only when no earlier pay_type matched. For example,
     * pay_type "47" reaches quikePay through its own branch and never reaches the channel-57 test.
     * Branches that start activities finish in onActivityResult; the network-backed ones finish in
     * alipayWxPay or wxQianyue.
     */
    private void onItemSelectedClick(int position) {
        LOG.logD("onItemSelectedClick position: " + position);
        // Rejects a missing selection with a toast before indexing the pay list.
        if (position == -1) {
            Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
            return;
        }
        final String lepay_order_no = mTradeInfo.getLepay_order_no();
        final String merchant_business_id = mTradeInfo.getMerchant_business_id();
        // The index is valid for getPaylist because displayPaymodesList sorted that same list in
        // place before the rows were tagged. The mode is stored in the paymodes field, which
        // queryVerifyCode later reads for its channel id.
        paymodes = (Paymodes) mTradeInfo.getPaylist().get(position);
        final String pay_type = paymodes.getPay_type();
        // Card type "2" goes to onPay. Any other card type takes the bound-card route, which needs
        // a code already typed into the selected row.
        if ("3".equals(pay_type)) {
            String card_type = paymodes.getCard_type();
            if ("2".equals(card_type)) {
                onPay();
            } else {
                toBindedCoardPay(paymodes);
            }
        } else if ("31".equals(pay_type)) {
            toCreditCardPay(paymodes);
        } else if ("32".equals(pay_type)) {
            toDeditCardPay(paymodes);
        } else if ("33".equals(pay_type)) {
            // 不做处理
        } else if ("368".equals(pay_type) || "369".equals(pay_type)) {
            // The auto-renew amount is captured before launching, because a resultCode of 19 from
            // that activity reports this value.
            autorenew_price = paymodes.getAutorenew_price();
            toPhoneBillPrePay(paymodes);
        } else if ("1".equals(pay_type) || pay_type.equals("46")) {
            alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
        } else if (pay_type.equals("47")) {
            // 弹出一个对话框
            quikePay(paymodes, lepay_order_no, merchant_business_id);
        } else if ("2".equals(pay_type)) { // 微信支付
            alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
        } else if ("4".equals(pay_type)) {
            toHBZFPay(paymodes);
        } else if ("115".equals(pay_type)) { // 银联支付
            alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
        } else if ("56".equals(paymodes.getChannel_id())) { // 微信 包月 签约支付
            wxQianyue(paymodes.getChannel_id(), lepay_order_no, merchant_business_id);
        } else if ("57".equals(paymodes.getChannel_id())) {
            quikePay(paymodes, lepay_order_no, merchant_business_id);
        } else if ("178".equals(pay_type)) {
            onUPPayBind(paymodes);
        } else if ("177".equals(pay_type)) {
            onUPPayQuick(paymodes);
        } else {
	    // Unknown modes only show the "not supported" string; nothing is launched.
	    ToastUtils.makeText(getActivity(),getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_nonsupport_paymode")));
            LOG.logI("执行其他");
        }
    }

    /**
     * 支付方式排序
     */
    public static class PaymodesComparator implements Comparator<Paymodes> {
        @Override
        public int compare(Paymodes lhs, Paymodes rhs) {
            return -lhs.getDisplay().compareTo(rhs.getDisplay());
        }
    }

    /**
     * 排序后的支付方式
     */
    private List<Paymodes> displayPaymodesList() {
        List<Paymodes> orgList = mTradeInfo.getPaylist();
        // 排序操作
        Collections.sort(orgList, new PaymodesComparator());
        return orgList;
    }

    /**
     * Builds one row per supported mode. When isAll is true (first render), it collapses the rows
     * from index 2 onward behind an "other pay types" row; when false (after that row is tapped),
     * it shows every row and hides the trade area. The index counts positions in the sorted list,
     * including unsupported modes that get no row, and each row is tagged with it.
     */
    private void createViews(boolean isAll) {
        lepay_all_currency = getString(ResourceUtil.getStringResource(context, "lepay_all_currency"));
        List<Paymodes> supportList = displayPaymodesList();
        final int size = supportList.size();
        LOG.logD("size: " + size);
        // Set only during the first render when some mode sits at index 3 or later. It decides
        // whether the "other pay types" row is appended.
        boolean hasOtherPay = false;
        for (int index = 0; index < size; index++) {
            final Paymodes paymodes = supportList.get(index);
            // Modes that fail the half-screen support check are skipped, but their index is still
            // consumed.
            if (Paymodes.isSupportPayType_half(paymodes.getPay_type(), paymodes.getCard_type())) {

                // Inflated with attachToRoot false so the row gets the list's layout params. It is
                // added explicitly at the end of the loop.
                View listItem = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(context,
                        "lepay_cashier_paychannel_listitem"), lepay_cashier_paytype_list, false);
                final ImageView itemIcon = (ImageView) listItem.findViewById(ResourceUtil.getIdResource(context,
                        "lepay_paychannel_item_icon"));
                final TextView titleView = (TextView) listItem.findViewById(ResourceUtil.getIdResource(context,
                        "lepay_paychannel_item_title"));

                final TextView lepay_paychannel_item_cardno = (TextView) listItem.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_paychannel_item_cardno"));
                TextView descView = (TextView) listItem.findViewById(ResourceUtil.getIdResource(context,
                        "lepay_paychannel_item_desc"));

                final CheckBox checkBox = (CheckBox) listItem.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_paychannel_item_checkbox"));
                TextView lepay_paychannel_item_spilt = (TextView) listItem.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_paychannel_item_spilt"));
                ImageView lepay_paychannel_item_img = (ImageView) listItem.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_paychannel_item_img"));
                lepay_paychannel_item_img.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                String payType = paymodes.getPay_type();
                // Only pay types 3 and 177 show the bound phone number, formatted by
                // StringUtil.dealPhoneNo, in the code prompt.
                if ("3".equals(payType) || "177".equals(payType)) {
                    TextView sendMessageTips = (TextView) listItem.findViewById(ResourceUtil.getIdResource
                            (context, "lepay_paychannel_item_sendMessage_tips2"));
                    sendMessageTips.setText(StringUtil.dealPhoneNo(paymodes.getPhone_no()));
                }
                final Button button = (Button) listItem.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_bt_checkcode"));
                String text = button.getText().toString();
                // Any row's code button is blocked while another code countdown is running.
                // Otherwise it makes this row the selection that createGetVerifyCodeParams reads,
                // then requests a code.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasSendMesageItemView != null) {
                            ToastUtils.makeText(context, "验证码获取频繁，请稍后再试");
                            return;
                        }
                        selectItemView = listItem;
                        checkCode();
                    }
                });
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(ResourceUtil.getDrawableResource(context,
                        "lepay_icon_extension"));
                // The integer tag lets findViewWithTag locate the row later, and lets
                // createGetVerifyCodeParams map it back to a mode.
                listItem.setTag(index);
                checkBox.setTag(false);
                listItem.setVisibility(View.VISIBLE);
                final RelativeLayout lepay_paychannel_item_sendMessage_more_layout = (RelativeLayout) listItem
                        .findViewById(ResourceUtil
                                .getIdResource(context,
                                        "lepay_paychannel_item_sendMessage_more_layout"));
                final TextView lepay_paychannel_item_sendMessage_tips2 = (TextView) listItem.findViewById
                        (ResourceUtil.getIdResource
                                (context, "lepay_paychannel_item_sendMessage_tips2"));
                final RelativeLayout lepay_cashier_paytype_layout = (RelativeLayout) listItem.findViewById
                        (ResourceUtil.getIdResource
                                (context, "lepay_cashier_paytype_layout"));
                // The inner layout carries the same index because the click listener is attached
                // here, not on the row.
                lepay_cashier_paytype_layout.setTag(index);

                lepay_cashier_paytype_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // findViewWithTag tests the list's children in order and matches the row,
                        // whose tag equals the boxed index. The "other" row is tagged Boolean
                        // false, so it never matches.
                        position = (int) v.getTag();
                        selectItemView = lepay_cashier_paytype_list.findViewWithTag(position);
                        // 改变选中的背景色
                        int childCount = lepay_cashier_paytype_list.getChildCount();
                        // Every row is reset to white first, so only the clicked row keeps the
                        // light grey highlight.
                        for (int i = 0; i < childCount; i++) {
                            lepay_cashier_paytype_list.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        selectItemView.setBackground(null);
                        selectItemView.setBackgroundColor(Color.parseColor("#0A000000"));
                        // The row is made unclickable and re-enabled 1500 ms later through a
                        // Handler on the UI thread's looper.
                        selectItemView.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectItemView.setClickable(true);
                            }
                        }, 1500);
                        // Analytics records the channel type and name under page "6.0" on the
                        // first render and "7.0" after expansion, following the isAll value
                        // captured when the row was built.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("paymentchanel_id", payType);
                        map.put("paymentchanel_name", paymodes.getName());
                        if (isAll) {
                            LePayAgnesManger.getInstance().addClick_payTypelist("6.0", map);
                        } else {
                            LePayAgnesManger.getInstance().addClick_payTypelist("7.0", map);
                        }
                        onItemSelectedClick(position);
                    }
                });
                // Icons are decoded off the UI thread at 40×40; BitmapUtils assigns the result to
                // itemIcon.
                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.loadBitmap(mNetworkManager, context,
                                paymodes.getIcon_url(),
                                40, 40, itemIcon);
                    }
                });
                String pay_type = paymodes.getPay_type();
                String name = paymodes.getName();
                // For pay type 4, the name is split on spaces: a name such as "Bank 6222" shows
                // "Bank" as the title and "6222" in the card-number field. An empty name leaves
                // both fields untouched.
                if ("4".equals(pay_type)) {
                    if (!TextUtils.isEmpty(name)) {
                        String[] names = name.split(" ");
                        titleView.setText(names[0]);
                        if (names.length > 1) {
                            lepay_paychannel_item_cardno.setText(names[1]);
                        }
                        lepay_paychannel_item_cardno.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }
                    titleView.setText(name);
                    lepay_paychannel_item_cardno.setVisibility(View.GONE);
                }

                // An empty or whitespace-only title falls back to the mode's description.
                String title = paymodes.getTitle();
                if (TextUtils.isEmpty(title) || title.trim().length() <= 0) {
                    title = paymodes.getDesc();
                    descView.setText(title);
                } else {
                    descView.setText(title);
                }
                // 首次只显示前面几种支付方式，其余收起到"其他支付方式"
                if (isAll && index >= 3) {
                    listItem.setVisibility(View.GONE);
                    checkBox.setTag(true);
                    hasOtherPay = true;
                } else if (isAll && index == 2 && size > 3) {
                    listItem.setVisibility(View.GONE);
                    checkBox.setTag(true);
                } else if (isAll && index == 2 && size == 3) {
                    listItem.setVisibility(View.VISIBLE);
                    checkBox.setTag(true);
                } else {
                    listItem.setVisibility(View.VISIBLE);
                    checkBox.setTag(true);
                }

                lepay_cashier_paytype_list.addView(listItem);
            }
        }
        // After the loop, the first row's checkbox and the amount label are set from the first
        // mode in the sorted list.
        if (lepay_cashier_paytype_list.getChildCount() > 0) {
            View listItem = lepay_cashier_paytype_list.getChildAt(0);
            CheckBox checkBox = (CheckBox) listItem.findViewById(ResourceUtil.getIdResource
                    (getActivity(), "lepay_paychannel_item_checkbox"));
            Paymodes paymodes = supportList.get(0);
            // Pay type 3 gets the unchecked drawable; every other type is marked checked.
            if (paymodes.getPay_type().equals("3")) {
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(ResourceUtil.getDrawableResource(context,
                        "lepay_checkbox_unchecked"));
            } else {
                checkBox.setChecked(true);
            }
            String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
            // For an auto-renew order whose first mode is 368 or 369, price is replaced. For
            // example, a trade price of "30" with an autorenew_price of "25" sets price to "25"
            // and shows the currency followed by 25. An empty autorenew_price keeps the trade
            // price.
            if (isContinuousmonth != null && isContinuousmonth.equals("1") && (paymodes.getPay_type().equals("368") || "369".equals(paymodes.getPay_type()))) {
                autorenew_price = paymodes.getAutorenew_price();
                price = TextUtils.isEmpty(autorenew_price) ? mTradeInfo.getPrice() : autorenew_price;
                lepay_cashier_moeny.setText(lepay_all_currency + price);
            } else {
                // An empty price is shown as the currency followed by 0.
                lepay_cashier_moeny.setText(!TextUtils.isEmpty(price) ? lepay_all_currency + price : lepay_all_currency + "0");
            }
        }
        // The "other pay types" row is appended after all mode rows, and only during the first
        // render.
        if (hasOtherPay) {
            lepay_cashier_trade_area.setVisibility(View.VISIBLE);
            lepay_cashier_paytype_list.addView(inflaterOthersView());
        } else {
            if (isAll) {
                lepay_cashier_trade_area.setVisibility(View.VISIBLE);
            } else {
                lepay_cashier_trade_area.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 更多支付方式
     */
    private View inflaterOthersView() {

        // Builds the row that expands the list. Tapping it logs analytics, resets the title,
        // removes every row and calls createViews(false), so the list is rebuilt with all rows
        // visible and the trade area hidden.
        View itemview = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_cashier_paychannel_other"), null);
        ImageView icon = (ImageView) itemview.findViewById(ResourceUtil.getIdResource(context,
                "lepay_paychannel_item_icon"));
        TextView titleView = (TextView) itemview.findViewById(ResourceUtil.getIdResource(context,
                "lepay_paychannel_item_title"));
        // 选择支付方式
        ImageView icon_select = (ImageView) itemview.findViewById(ResourceUtil.getIdResource(context,
                "lepay_cashier_paytype_other_selector_icon"));
        icon_select.setImageResource(ResourceUtil.getDrawableResource(context,
                "lepay_icon_extension"));
        icon.setImageResource(ResourceUtil.getDrawableResource(context,
                "lepay_icon_more"));
        titleView.setText(ResourceUtil.getStringResource(context, "lepay_ohters_paytype"));
        final String multText = titleView.getText().toString();
        // The Boolean tag keeps this row from matching the integer lookups used for mode rows.
        itemview.setTag(false);

        itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LePayAgnesManger.getInstance().addAc("7.0", EventType.acStart);
                Map<String, String> map = new HashMap<String, String>();
                map.put("button_id", "0");
                map.put("button_name", multText);
                LePayAgnesManger.getInstance().addClick_payTypelist("6.0", map);
                if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
                    lepay_actionbar_main_title.setText(config.lepaymentCenterTitle);
                } else {
                    lepay_actionbar_main_title.setText("选择支付方式");
                }
                // Without clearing first, the rebuild would append a second copy of every row to
                // the existing list.
                lepay_cashier_paytype_list.removeAllViews();
                createViews(false);
            }
        });
        return itemview;
    }

    /**
     * 连续包月服务协议
     */
    private View inflaterContinuousmontView() {
        // Inflates the auto-renew notice row. Its link opens the same agreement page in
        // ProtocolActivity that the header link opens.
        View itemview = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_cashier_paychannel_continuousmonth"), null);
        TextView continuous_month_tx = (TextView) itemview.findViewById(ResourceUtil.getIdResource(context,
                "lepay_continuous_month_tx"));
        continuous_month_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("title", "连续包月服务协议");
                intent.putExtra("key_url", "http://protocol.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad");
                startActivity(intent);
            }
        });
        return itemview;
    }

    /**
     * 支付回调
     */
    private void payCallBacks() {
        // AliPayResult parses the SDK message into a status. "9000" polls the order state with the
        // trade's order number, "4000" toasts, and any other status shows a failure with the SDK's
        // result text.
        mAliPay.setAliPayCallback(new AliPayCallback() {
            @Override
            public void aliPayCalledBack(String message) {
                LOG.logI("支付宝" + message);
                AliPayResult aliPayResult = new AliPayResult(getActivity(),
                        message);
                String staus = aliPayResult.getStaus();
                if (TextUtils.equals(staus, "9000")) {
                    String orderNo = mTradeInfo.getLepay_order_no();
                    String merchantBusinessId = mTradeInfo
                            .getMerchant_business_id();
                    context.loopOrderState(orderNo,
                            merchantBusinessId, null, false, price, null);
                } else if (TextUtils.equals(staus, "4000")) {
                    ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");
                } else {
                    String result1 = aliPayResult.getResult();
                    context.payResultState(result1,
                            HalfPayResultFragment.PayResultState.payFailt);
                }
            }
        });

        // An errCode of 0 reports success directly, without polling. Any other code reports
        // failure with baseResp.errStr, or a default text when that is empty.
        mWxPay.setCallback(new WXPayCallback() {
            @Override
            public void wxPayCallback(BaseResp baseResp) {
                if (baseResp.errCode != 0) {
                    String errStr = "支付失败";
                    if (!TextUtils.isEmpty(baseResp.errStr)) {
                        errStr = baseResp.errStr;
                    }
                    context.payResultState(errStr,
                            HalfPayResultFragment.PayResultState.payFailt);
                    return;
                }
                context.hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.logD("onResume");
        LePayAgnesManger.getInstance().addAc("6.0", EventType.acStart);
        // hasWxCallback is set when WeChat signing calls back. It is consumed once on the next
        // resume and polls with the order number and query channel from the signing response;
        // onRePay asks the registered refresh callback, if any, to reload.
        if (hasWxCallback) {
            hasWxCallback = false;
            context.loopOrderState(lepay_order_no,
                    merchant_business_id, query_channel, false, price, new
                            PayResultCallBack() {
                        @Override
                        public void onRePay() {
                            // 继续支付, 就开始刷新页面
                            LOG.logD("onRePay()");
                            if (refreshDataCallback != null) {
                                refreshDataCallback.onRefresh(true);
                            }
                        }
                    }, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logD("onActivityResult resultCode: " + resultCode + " requestCode:" + requestCode);
        // Only RESULT_OK and 19 are handled. 19 reports success with autorenew_price, requestCode
        // 0x55 polls the order, and any other OK result reports success with price. Requests
        // started through getActivity() are delivered to the host activity's onActivityResult, not
        // here.
        if (resultCode == Activity.RESULT_OK
                || resultCode == 19) {
            if (resultCode == 19) {
                context.hasShowPaySuccess(contextKey, ELePayState.OK, autorenew_price, null);
            } else if (requestCode == 0x55) {
                context.loopOrderState(lepay_order_no, merchant_business_id, null, false, price, null);
            } else {
                context.hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
            }
        }
    }

    /**
     * didCommand runs the create-pay request on a worker thread and stores the returned Message.
     * didCommandFinishInvokeMainThread then branches on msg.arg1: 0 carries the response JSON in
     * obj, 1 carries a server error in the data bundle, and anything else is treated as a network
     * failure.
     */
    private void alipayWxPay(final Paymodes paymodes, final String orderNo,
                             final String merchantBusinessId) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            // Starting from a fresh Message lets the catch block in didCommand set arg1 and an
            // error string even when the request threw before assigning msg.
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                // arg1 0 with a null obj is still treated as an error, and the toast shows the
                // errormsg from the bundle.
                if (msg.arg1 == 0) {
                    Object obj = msg.obj;
                    if (obj == null) {
                        Bundle data = msg.getData();
                        String errormsg = data
                                .getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                        return;
                    }
                    JSONObject resultJson = (JSONObject) obj;
                    String alipay_payinfo = resultJson.optString("content");
                    // The URL-decoded content feeds the Alipay and WeChat SDK calls. The raw value
                    // is kept for the pay-type 46 URI and for UnionPay.
                    String content = URLDecoder.decode(alipay_payinfo);
                    alipay_lepay_payment_no = resultJson
                            .optString("lepay_payment_no");
                    String pay_type = paymodes.getPay_type();
                    if ("1".equals(pay_type)) { // 支付宝
                        mAliPay.pay(getActivity(), content);
                    } else if ("2".equals(pay_type)) { // 微信
                        // WeChat is launched only when the app is installed and its version
                        // supports payment; otherwise a matching toast is shown.
                        if (mWxPay.isWXAppInstalled()) {
                            if (mWxPay.isSupportWXPay()) {
                                mWxPay.wxpay(content);
                            } else {
                                ToastUtils
                                        .makeText(
                                                context,
                                                getString(ResourceUtil
                                                        .getStringResource(
                                                                getActivity(),
                                                                "lepay_activity_wx_versions_nonsupport")));
                            }
                        } else {
                            ToastUtils.makeText(context, "您还没安装微信");
                        }

                    } else if ("4".equals(pay_type)) {
                        mAliPay.pay(getActivity(), content);
                    } else if ("46".equals(pay_type)) {
                        // Any earlier registration is removed first; the try/catch absorbs the
                        // exception thrown when the receiver is not currently registered. The
                        // receiver is then registered for the broadcast action and the raw pay
                        // info is opened as a URI with ACTION_VIEW.
                        boolean appInstalled = isAppInstalled(context, "com.eg.android.AlipayGphone");
                        if (appInstalled) {
                            try {
                                getActivity().unregisterReceiver(myBroadcastReciver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("cn.lepaysdk.alipay.action.broadcast");  //只有持有相同的action的接受者才能接收此广播
                                getActivity().registerReceiver(myBroadcastReciver, intentFilter);

                                Uri uri = Uri.parse(alipay_payinfo);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(),
                                    "lepay_activity_alipay_no_install")));
                        }
                    } else if ("47".equals(pay_type)) {
                        // Pay type 47 succeeds without an SDK step and polls immediately with the
                        // payment number from the response.
                        String merchantBusinessId = mTradeInfo.getMerchant_business_id();
                        context.loopOrderState(alipay_lepay_payment_no,
                                merchantBusinessId, null, false, price, null);
                    } else if ("115".equals(pay_type)) {
                        toYinlianPay(alipay_payinfo);
                    } else if ("57".equals(paymodes.getChannel_id())) {

                        String merchantBusinessId = mTradeInfo.getMerchant_business_id();
                        alipay_lepay_payment_no = resultJson
                                .optString("lepay_payment_no");
                        context.loopOrderState(alipay_lepay_payment_no,
                                merchantBusinessId, null, false, price, null);
                    } else {
                        ToastUtils.makeText(context, "不支持此支付方式");
                    }
                } else if (msg.arg1 == 1) {
                    Bundle data = msg.getData();
                    int int1 = 0;
                    if (data != null && data.containsKey(Result.ResultConstant.errorcode)) {
                        int1 = data.getInt(Result.ResultConstant.errorcode, 0);
                    }
                    // Error code 1033 on pay type 47 is not treated as a failure: the payment
                    // number is taken from obj and the waiting dialog asks the user to confirm by
                    // SMS. Other server errors toast the bundle's errormsg.
                    if (int1 == 1033 && "47".equals(paymodes.getPay_type())) {
                        try {
                            if (msg.obj != null) {
                                //取出订单号
                                JSONObject resultJson = (JSONObject) msg.obj;
                                alipay_lepay_payment_no = resultJson
                                        .optString("lepay_payment_no");

                            }
                        } catch (EmptyStackException e) {
                            e.printStackTrace();
                        }
                        showWaitingDialog();
                    } else {
                        Bundle data2 = msg.getData();
                        String errormsg = data2
                                .getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                    }

                } else {
                    String errormsg = msg.getData().getString(
                            Result.ResultConstant.errormsg);
                    // Any arg1 other than 0 or 1, including the -1 set by didCommand's catch
                    // block, shows a fixed network-error toast.
                    ToastUtils.makeText(context, "网络异常");
                }
            }

            @Override
            public void didCommand() {
                try {
                    String pay_type = paymodes.getPay_type();
                    String channelId = paymodes.getChannel_id();
                    String bindId = paymodes.getBind_id();
                    LOG.logD("didCommand pay_type: " + pay_type + "  channelId: " + channelId + "  bind_id: " + bindId);
                    // Request selection: 46 creates a contract payment with the lepaysdk return
                    // URI, 47 or channel 57 creates a quick payment with the bound id, and every
                    // other mode uses createPay with null extras.
                    if ("46".equals(pay_type)) {
                        msg = mNetworkManager.createAlipayContractPay(
                                paymodes.getChannel_id(), orderNo,
                                merchantBusinessId,
                                "lepaysdk://lepaysdk_alipayreturn_page");
                    } else if ("47".equals(pay_type)) {
                        msg = mNetworkManager.createQuickPay(
                                paymodes.getChannel_id(), orderNo,
                                merchantBusinessId, paymodes.getBind_id());
                    } else if ("57".equals(paymodes.getChannel_id())) {
                        msg = mNetworkManager.createQuickPay(
                                paymodes.getChannel_id(), orderNo,
                                merchantBusinessId, paymodes.getBind_id());
                    } else {
                        msg = mNetworkManager.createPay(
                                paymodes.getChannel_id(), orderNo,
                                merchantBusinessId, null, null, null);
                    }
                } catch (LePaySDKException e) {
                    // Marking arg1 as -1 routes the main-thread step to the network-error toast.
                    // getData creates an empty bundle if none exists.
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * @param context 上下文
     * @param pkgName app的包名
     */
    public boolean isAppInstalled(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String n = pinfo.get(i).packageName;
                pName.add(n);
            }
        }
        return pName.contains(pkgName);
    }

    /**
     * Builds a non-cancellable dialog with no close button or title. Its single button dismisses
     * the dialog and polls the order with alipay_lepay_payment_no, passing true as the fourth
     * argument.
     */
    public void showWaitingDialog() {
        View view = View.inflate(context, ResourceUtil
                .getLayoutResource(context, "lepay_pay_waiting"), null);
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_tv_state")
        );
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_tv_stateDes")
        );
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil
                        .getIdResource(context,
                                "lepay_tv_ok")
        );

        lepay_tv_state.setText("您将收到一条确认支付短信，" + "\n"
                + "请回复验证码完成支付！");
        lepay_tv_stateDes.setText("支付前请不要关闭窗口");
        lepay_tv_ok.setText("查看支付结果");

        final LePayCustomDialog.Builder dialog = new LePayCustomDialog.Builder(context);
        dialog.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = dialog.create();
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lePayCustomDialog.dismiss();
                String merchantBusinessId = mTradeInfo.getMerchant_business_id();
                context.loopOrderState(alipay_lepay_payment_no,
                        merchantBusinessId, null, true, price, null);

            }
        });
        dialog.hideCloseButton();
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        dialog.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();

    }

    void onPay() {
    }

    /**
     * 使用已经绑定的卡去支付
     */
    void toBindedCoardPay(Paymodes paymodes) {
        ClearEditText cardview = (ClearEditText) selectItemView.findViewById(ResourceUtil.getIdResource
                (getActivity(), "lepay_paychannel_item_edit"));
        final String inputValue = cardview.getText().toString();
        if (inputValue.length() == 0) {
            ToastUtils.makeText(context, "请输入验证码");
            return;
        }
        bindeCardPay(paymodes, inputValue, null);
    }

    /**
     * 银联
     */
    void toBindedunPay(Paymodes paymodes) {
        ClearEditText cardview = (ClearEditText) selectItemView.findViewById(ResourceUtil.getIdResource
                (getActivity(), "lepay_paychannel_item_edit"));
        final String inputValue = cardview.getText().toString();
        if (inputValue.length() == 0) {
            ToastUtils.makeText(context, "请输入验证码");
            return;
        }
        bindeCardPay(paymodes, null, inputValue);
    }

    void initCardPayHelper() {
        payHelper = new CardPayHelper(context, contextKey);
    }

    /**
     * Maps the selected row's integer tag back to a mode in the sorted list and builds the code
     * request from that mode's card number, phone, bind id and channel id, with change set to "1".
     */
    PayCard createGetVerifyCodeParams() {

        int position = (int) selectItemView.getTag();
        List<Paymodes> supportPayModes = displayPaymodesList();
        Paymodes paymodes = supportPayModes.get(position);
        String orderNo = mTradeInfo.getLepay_order_no();
        String merchantBusinessId = mTradeInfo
                .getMerchant_business_id();
        PayCard card = new PayCard();
        card.setLepay_order_no(orderNo);
        card.setMerchant_business_id(merchantBusinessId);
        card.setCardno(paymodes.getCard_no());
        card.setPhone(paymodes.getPhone_no());
        card.setBind_id(paymodes.getBind_id());
        card.setChannel_id(paymodes.getChannel_id());
        card.setChange("1");

        return card;
    }

    /**
     * 获取验证码
     */
    void checkCode() {
        PayCard card = createGetVerifyCodeParams();
        mProgressDialog.show();
        payHelper.checkCode(card, new TaskListener<String>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<String> result) {
                mProgressDialog.hide();
                if (result.isOk()) {
                    hasSendMesageItemView = selectItemView;
                    startTimer();
                    sendby = result.getResult();
                } else {
                    ToastUtils.makeText(context, result.getDesc());
                }
            }
        });
    }

    /**
     * 支付验证码
     */
    void bindeCardPay(final Paymodes paymodes, final String inputValue, final String dd_vertify_code) {
        final String orderNo = mTradeInfo.getLepay_order_no();
        final String outTradeNo = mTradeInfo
                .getMerchant_business_id();
        final String phoneNo = paymodes.getPhone_no();
        context.visablePanel(true);
        queryVerifyCode(orderNo, outTradeNo, phoneNo, inputValue,
                dd_vertify_code);
    }

    /**
     * 校验验证码——支付步骤
     *
     * @param orderNo
     * @param outTradeNo
     * @param phoneNo
     * @param inputValue
     */
    void queryVerifyCode(final String orderNo, final String outTradeNo,
                         final String phoneNo, final String inputValue, final String dd_vertify_code) {

        payHelper.queryVerifyCode(orderNo, outTradeNo, phoneNo, inputValue, sendby, new TaskListener<Void>() {
            @Override
            public void onPreExcuete() {
            }


            @Override
            public void onFinish(TaskResult<Void> result) {
                if (result.isOk()) {
                    String channelId = paymodes.getChannel_id();
                    validPayOk(channelId, orderNo, outTradeNo, inputValue, dd_vertify_code);
                } else {
                    ToastUtils.makeText(context, result.getDesc());
                    context.visablePanel(false);

                }
            }
        });
    }

    /**
     * 验证码支付
     */
    void validPayOk(final String channelId, final String orderNo, final String outTradeNo, final String inputValue, final String dd_vertify_code) {
        payHelper.pay(channelId, orderNo, outTradeNo, inputValue, dd_vertify_code, sendby, new TaskListener<JSONObject>() {
            @Override
            public void onPreExcuete() {
            }


            @Override
            public void onFinish(TaskResult<JSONObject> result) {
                if (result.isOk()) {

                    JSONObject result1 = result.getResult();
                    String payment_no = result1.optString("lepay_payment_no");
                    String merchant_business_id = result1.optString("merchant_business_id");
                    context
                            .loopOrderState(payment_no, merchant_business_id, null, false, price, null);
                } else {
                    context.visablePanel(false);
                    context.payResultState(result.getDesc(), HalfPayResultFragment.PayResultState.payFailt);
                }
            }
        });
    }


    // 信用卡支付
    void toCreditCardPay(Paymodes paymodes) {
        Intent intent = new Intent(context, CreditCardPayActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        getActivity().startActivityForResult(intent, 0x2);
    }

    /**
     * Debit-card activity, launched through the host activity with request code 0x3.
     */
    void toDeditCardPay(Paymodes paymodes) {
        Intent intent = new Intent(context, DebitCardPayActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        getActivity().startActivityForResult(intent, 0x3);

    }

    /**
     * Launches the container activity with pay type "4" and request code 0x5, also through the
     * host activity.
     */
    void toHBZFPay(Paymodes paymodes) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("PayTypeTAG", "4");
        intent.putExtra("lepay_context", contextKey);
        getActivity().startActivityForResult(intent, 0x5);

    }

    /**
     * Both UnionPay entry points are handled entirely by the host activity.
     */
    void onUPPayBind(Paymodes paymodes) {
        HalfCashierAcitivity cashierAcitivity = (HalfCashierAcitivity) getActivity();
        cashierAcitivity.goToUPPayBind(paymodes);
    }

    void onUPPayQuick(Paymodes paymodes) {
        HalfCashierAcitivity cashierAcitivity = (HalfCashierAcitivity) getActivity();
        cashierAcitivity.goToUPPayQuick(paymodes);
    }

    /**
     * Empty pay info shows an error toast. Otherwise the UnionPay assistant starts with the raw
     * pay info and the SDK's configured server mode.
     */
    void toYinlianPay(String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            ToastUtils.makeText(context, "支付异常");
            return;
        }
        UPPayAssistEx.startPay(context, null, null, payInfo, Constants.YinLian.serverMode);
    }

    // 话费卡支付
    void toPhoneBillPrePay(Paymodes paymodes) {
        Intent intent = new Intent(context, PhoneBillPayPreActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("PayTypeTAG", paymodes.getPay_type());
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        intent.putExtra("lepay_config", config);
        startActivityForResult(intent, 0x09);
    }

    /**
     * 启动定时器
     */
    void startTimer() {
        mMessageTimer = new MessageCountTimer(60 * 1000, 1000);
        mMessageTimer.start();
    }

    /**
     * Raised by the WeChat signing callback and consumed in onResume, so the order is polled only
     * once per signing attempt.
     */
    private boolean hasWxCallback = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.logD("onDestroy");
        // Closes the analytics session under the page id that matches the view the user left:
        // "7.0" when expanded, "6.0" otherwise.
        if (lepay_cashier_trade_area.getVisibility() == View.GONE) {
            LePayAgnesManger.getInstance().addAc("7.0", EventType.acEnd);
        } else {
            LePayAgnesManger.getInstance().addAc("6.0", EventType.acEnd);
        }
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }

        // mProgressDialog is created in initView, which is expected to have run before
        // destruction.
        mProgressDialog.dismiss();
    }

    // 短信验证码倒计时
    private class MessageCountTimer extends CountDownTimer {
        public MessageCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {
                Button checkBt = (Button) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_bt_checkcode"));
                checkBt.setEnabled(true);
                checkBt.setClickable(true);
                checkBt.setText(ResourceUtil.getStringResource(context, "lepay_creditCards_getcheckcode"));
                checkBt.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_count_sms"));
                TextView sendMessageTips1 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_sendMessage_tips1"));
                sendMessageTips1.setText("请向手机");
                TextView sendMessageTips3 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_sendMessage_tips3"));
                sendMessageTips3.setText("发送短信，点击获取验证码");
                // Clearing this is what re-opens the code buttons for every row.
                hasSendMesageItemView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                Button checkBt = (Button) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_bt_checkcode"));
                checkBt.setEnabled(false);
                checkBt.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_count_sms_gray"));
                // Integer division truncates, so 59 999 ms remaining is shown as 59 followed by
                // the seconds suffix.
                checkBt.setText(millisUntilFinished / 1000
                        + getResources().getString(ResourceUtil.getStringResource
                        (context, "tip_seconds_later")));
                checkBt.setClickable(false);
                TextView sendMessageTips1 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_sendMessage_tips1"));
                sendMessageTips1.setText("已向手机");
                TextView sendMessageTips3 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource
                        (context, "lepay_paychannel_item_sendMessage_tips3"));
                sendMessageTips3.setText("发送短信，请输入验证码");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads a 20×20 image from imgUrl onto the given view on a worker thread.
     */
    void setCheckBoxBG(final String imgUrl, final View view) {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.loadBitmapTB(mNetworkManager, context,
                        imgUrl, 20, 20, view);
            }
        });
    }

    /**
     * Requests WeChat signing data for the channel with the type "wx". On success it launches
     * WeChat signing and relies on onResume to poll once hasWxCallback is set. A non-zero arg1
     * reports a failure result directly instead of a toast.
     */
    private void wxQianyue(final String channelId, final String orderNo,
                           final String merchantBusinessId) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (msg.arg1 == 0) {
                    Object obj = msg.obj;
                    if (obj == null) {
                        Bundle data = msg.getData();
                        String errormsg = data
                                .getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                        return;
                    }
                    final JSONObject resultJson = (JSONObject) obj;
                    final String qianyueurl = resultJson.optString("url");

                    final String sdkapp_id = resultJson.optString("sdk_appid");
                    // Both values are stored in fields because the polling happens later, in
                    // onResume, not in this callback.
                    lepay_order_no = resultJson.optString("lepay_order_no");
                    query_channel = resultJson.optString("query_channel");
                    final String bind_id = resultJson.optString("bind_id");
                    final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                    LOG.logI("qianyue :" + qianyueurl);
                    // An empty signing url shows a data-error toast and launches nothing.
                    if (!TextUtils.isEmpty(qianyueurl)) {
                        if (mWxPay.isWXAppInstalled()) {
                            if (mWxPay.isSupportWXPay()) {
                                mWxPay.wxQianyue(qianyueurl, sdkapp_id, new WXQuikPayCallback() {
                                    @Override
                                    public void onPayed(boolean payed) {
                                        hasWxCallback = true;
                                    }
                                });
                            } else {
                                ToastUtils.makeText(context,
                                        getString(ResourceUtil.getStringResource(getActivity(),
                                                "lepay_activity_wx_versions_nonsupport")));
                            }
                        } else {
                            ToastUtils.makeText(context,
                                    "您还没安装微信");
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "数据错误");
                    }
                } else {
                    String errormsg = msg.getData().getString(
                            Result.ResultConstant.errormsg);
                    context.payResultState("支付失败",
                            HalfPayResultFragment.PayResultState.payFailt);
                }
            }

            @Override
            public void didCommand() {
                try {
                    msg = mNetworkManager.createWxQianyue(channelId, orderNo,
                            merchantBusinessId, "wx");
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks for confirmation first. Only the positive button continues to alipayWxPay; cancelling
     * just closes the dialog.
     */
    private void quikePay(final Paymodes paymodes, final String orderNo,
                          final String merchantBusinessId) {
        final SelectDialog dialog = new SelectDialog(getActivity());
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                alipayWxPay(paymodes, orderNo, merchantBusinessId);
            }
        });
        dialog.show();
    }

    /**
     * Handles the result broadcast after the pay-type 46 launch. "success" polls the order when a
     * payment number is known and otherwise reports success directly; any other status reports
     * failure.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.lepaysdk.alipay.action.broadcast")) {
                String alipaytrade_status = intent.getStringExtra("alipay_trade_status");
                if (alipaytrade_status.equals("success")) {
                    if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
                        final String merchantBusinessId = mTradeInfo.getMerchant_business_id();
                        ((HalfCashierAcitivity) getActivity()).loopOrderState(alipay_lepay_payment_no,
                                merchantBusinessId, null, false, price, null);
                    } else {
                        ((HalfCashierAcitivity) getActivity()).hasShowPaySuccess(contextKey,
                                ELePayState.OK, price, null);
                    }
                } else {
                    ((HalfCashierAcitivity) getActivity()).payResultState("支付失败",
                            HalfPayResultFragment.PayResultState.payFailt);
                }
            }
            // Unregisters after every delivery, so each registration made in the pay-type 46
            // branch handles at most one broadcast.
            getActivity().unregisterReceiver(this);
        }
    }

    /**
     * Optional hook. onResume calls its onRefresh(true) only when it has been set.
     */
    public RefreshDataCallback refreshDataCallback;

    public void setRefreshDataCallback(RefreshDataCallback refreshDataCallback) {
        this.refreshDataCallback = refreshDataCallback;
    }


}
