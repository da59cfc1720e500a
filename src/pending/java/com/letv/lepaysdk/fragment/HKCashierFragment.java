/*
 * Runs a cashier screen: it parses an order and a list of payment channels from a JSON string
 * passed in by newInstance, shows one selectable row per channel, and starts the payment flow that
 * matches the chosen row's pay type. onCreate keeps only four pay types, initViews builds the rows
 * into ll_types and records the choice in selectedPosition, and the continue button branches on
 * that channel's pay type. It can post a CVV, confirm and then GET, post and then open
 * AbroadPayActivity, or open AbroadPayActivity directly. Every outcome ends in showStatusDialog,
 * which either reports straight to the hosting HKCashierAcitivity or shows a status dialog first,
 * depending on config.hasShowPaySuccess. initViews depends on config, orderInfo and channels, so
 * it must run after onCreate has filled them.
 */
package com.letv.lepaysdk.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.model.Result.ResultConstant;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.MyUrlImageParser;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be hosted by HKCashierAcitivity, because onCreate casts getActivity() to that
 * type. It overrides findViewById so that every lookup searches the inflated mainView.
 */
public class HKCashierFragment extends BaseFragment {

    /**
     * Its value matches the literal extra key that this class passes to AbroadPayActivity for the
     * screen title.
     */
    public static final String titleTAG = "titleTAG";
    /**
     * Argument bundle keys written by newInstance and read back in onCreate. The same literal
     * strings "TAG_DATA" and "TAG_CONFIG" are reused as Intent extra keys when AbroadPayActivity
     * is launched.
     */
    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_CONFIG = "TAG_CONFIG";
    private static final String TAG_LANG = "TAG_LANG";

    /**
     * Raw JSON from the arguments. onCreate parses orderInfo from its "orderInfo" field and
     * channels from its "channels" field, and the whole string is forwarded unchanged to
     * AbroadPayActivity.
     */
    private String data;
    /**
     * Read from the arguments in onCreate. initViews, showHead and showStatusDialog dereference it
     * without a null check, so the bundle must carry it.
     */
    private LePayConfig config;

    /**
     * Set in onCreate from getActivity(). It is used as the Context for every ResourceUtil lookup
     * and as the target of the hasShowPaySuccess callbacks.
     */
    private HKCashierAcitivity acitivity;
    /**
     * Holds one row per shown channel. Each row is inserted at its channel index, so
     * ll_types.getChildAt(selectedPosition) is expected to return the row for
     * channels.get(selectedPosition).
     */
    private LinearLayout ll_types;
    private LayoutInflater mLayoutInflater;
    private View mainView;
    private Button btn_continue;
    /**
     * After onCreate it holds only channels whose pay type is listed in arrays, in their original
     * order. It stays null when data is empty or when Channel.listFromJson returns null.
     */
    private List<Channel> channels;
    /**
     * Index into channels of the row the user picked. Row clicks set it, initViews resets it to 0
     * once the rows are built, and both the continue button and the CVV info dialog read it.
     */
    private int selectedPosition;
    /**
     * Footer checkbox whose checked state decides whether btn_continue is clickable and which
     * background its parent shows.
     */
    private CheckBox cb_debuct;
    /**
     * Non-null only while a payForCybersource page is loading. hasTradeResult and the 20-second
     * timeout each set it to null, so whichever runs first decides the outcome and the other then
     * does nothing.
     */
    private WebView mWebView;
    /**
     * Shared progress dialog. onCreate creates it as non-cancelable, payForPayPal and
     * getCyberCardInfo recreate it if it is null, and payForCybersource replaces it with a new
     * instance.
     */
    private Dialog mLoadingDialog;
    /**
     * Footer section holding cb_debuct. A row click shows it only for a cardFast channel whose
     * isSub flag is set.
     */
    private View footerView;
    /**
     * Price returned by the server after a successful payment. When the order needs tax
     * calculation, showStatusDialog uses it instead of the order price and reformats it to two
     * decimals.
     */
    private String totalPrice;
    private ProgressBar pb_progress;

    /**
     * Holder of the row built for the cardBind channel. The card-number, expiry and code error
     * helpers, checkCard and payForCybersource all read its fields, so they require that a
     * cardBind row was built; if several cardBind channels exist, the last one built is kept.
     */
    private ViewHolder cardBindHolder;
    /**
     * Sent with the card check and card info requests.
     */
    private String token;
    /**
     * Card type string taken from the "cyberCardType" field of checkCard's response and later
     * posted as card_type by payForCybersource.
     */
    private String card_type;
    private OrderInfo orderInfo;
    /**
     * Pay types this screen handles. onCreate drops every channel whose pay type is not in this
     * list.
     */
    private List<String> arrays = Arrays.asList("paypal", "paypalFast", "cardBind", "cardFast");


    /**
     * Finds every sub-view of one channel row by resource name through ResourceUtil. A holder is
     * built each time an existing row is revisited. This re-finds the same view objects, and it
     * also registers a fresh iv_info click listener that replaces the earlier one.
     */
    private class ViewHolder {
        LinearLayout ll_item_container;
        ImageView iv_icon;
        TextView tv_cardname;
        TextView tv_cardnumber;
        CheckBox cb_item;

        LinearLayout ll_paypal;
        ImageView iv_paypal;
        TextView tv_quickpay;
        RelativeLayout rl_item_other;

        LinearLayout ll_cyberpay;
        View view_code;
        EditText et_code;
        TextView tx_code;
        ImageView iv_info;

        RelativeLayout rl_paypalpay;
        TextView et_email;
        TextView tv_tip;
        View view_line;

        LinearLayout ll_cards;
        LinearLayout ll_one;
        LinearLayout ll_two;
        ImageView iv_one;
        ImageView iv_two;
        ImageView iv_three;
        ImageView iv_four;

        LinearLayout ll_item_cyber_other;
        View view_cyber_card_number;
        ImageView img_cbyer_suport_card_logo;
        EditText et_cyber_card_number;
        LinearLayout ll_cbyer_suport_card;
        TextView tx_card_number_error;
        TextView tx_card_number_hint;
        View view_cyber_expiry_date;
        EditText et_cyber_expiry_date;
        TextView tx_cyber_expiry_date_error;
        TextView tx_cyber_expiry_date_hint;
        View view_cyber_code;
        EditText et_cyber_code;
        ImageView img_cyber_code;
        TextView tx_cyber_code_error;
        TextView tx_cyber_code_hint;
        TextView tx_cyber_agee;
        CheckBox checkbox_cyber_agree;


        /**
         * Lookups are made by name, so an id the row layout lacks yields null. et_code and tx_code
         * are dereferenced at once, so the row layout must contain them; callers null-check
         * ll_item_cyber_other instead.
         */
        public ViewHolder(View convertView) {
            ll_item_container = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_container"));
            iv_icon = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_icon"));
            tv_cardname = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardname"));
            tv_cardnumber = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardnumber"));
            cb_item = (CheckBox) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "cb_item"));
            ll_paypal = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_paypal"));
            iv_paypal = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_paypal"));
            tv_quickpay = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_quickpay"));
            rl_item_other = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "rl_item_other"));
            ll_cyberpay = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cyberpay"));
            view_code = convertView.findViewById(ResourceUtil.getIdResource(acitivity, "view_code"));
            et_code = (EditText) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "et_code"));
            // The edit hint and the label above the field are set from the same string resource.
            et_code.setHint(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));
            tx_code = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_code"));
            tx_code.setText(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));

            iv_info = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_info"));
            rl_paypalpay = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "rl_paypalpay"));
            et_email = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "et_email"));
            tv_tip = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip"));

            view_line = convertView.findViewById(ResourceUtil.getIdResource(acitivity, "view_line"));

            ll_cards = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cards"));
            ll_one = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_one"));
            ll_two = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_two"));
            iv_one = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_one"));
            iv_two = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_two"));
            iv_three = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_three"));
            iv_four = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_four"));

            // The CVV help dialog is built once per holder and then reused. The iv_info click
            // handler only swaps its image and texts before each show.
            final LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(acitivity);
            View layout = LayoutInflater.from(acitivity).inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_dialog_code"), null);
            builder.setContentView(layout);
            builder.setTitle(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_title"));
            final ImageView iv_card = (ImageView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "iv_card"));
            final TextView tv_title = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "tv_title"));
            final TextView tv_content = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "tv_content"));
            final LePayCustomDialog dialog = builder.create();
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips a tap that arrives while the dialog is already open, so show is never
                    // called twice.
                    if (!dialog.isShowing()) {
                        // Reads the fragment-wide selectedPosition rather than this row's own
                        // index. If row 0 is selected and the user taps info on row 2, the dialog
                        // describes row 0's card.
                        Channel channel = channels.get(selectedPosition);
                        // Only a US config combined with card type 23 gets the front-of-card image
                        // and texts. Every other country or card type gets the back-of-card
                        // variant.
                        if (config.eLePayCountry == ELePayCountry.US && 23 == channel.getCardType()) {
                            iv_card.setImageResource(ResourceUtil.getDrawableResource(acitivity, "icon_cvv_front"));
                            tv_title.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_front"));
                            tv_content.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_front_desc"));
                        } else {
                            iv_card.setImageResource(ResourceUtil.getDrawableResource(acitivity, "icon_cvv_back"));
                            tv_title.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_back"));
                            tv_content.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_back_desc"));
                        }
                        dialog.show();
                    }
                }
            });

            // Fields for entering a new card. They are hidden when a row is set up and are only
            // reached through cardBindHolder.
            ll_item_cyber_other = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_cyber_other"));
            view_cyber_card_number = convertView.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_card_number"));
            img_cbyer_suport_card_logo = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "img_cbyer_suport_card_logo"));
            et_cyber_card_number = (EditText) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_card_number"));
            ll_cbyer_suport_card = (LinearLayout) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cbyer_suport_card"));
            tx_card_number_error = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_error"));
            tx_card_number_hint = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_hint"));
            view_cyber_expiry_date = convertView.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_expiry_date"));
            et_cyber_expiry_date = (EditText) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_expiry_date"));
            tx_cyber_expiry_date_error = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_error"));
            tx_cyber_expiry_date_hint = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_hint"));
            view_cyber_code = convertView.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_code"));
            et_cyber_code = (EditText) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_code"));
            img_cyber_code = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "img_cyber_code"));
            tx_cyber_code_error = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_error"));
            tx_cyber_code_hint = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_hint"));
            tx_cyber_agee = (TextView) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_agee"));
            checkbox_cyber_agree = (CheckBox) convertView.findViewById(ResourceUtil.getIdResource(acitivity, "checkbox_cyber_agree"));
        }
    }

    /**
     * Packs the arguments into a Bundle so they survive re-creation of the fragment. contextKey is
     * stored under "lepay_context", a key this class does not read itself.
     */
    public static HKCashierFragment newInstance(String data, LePayConfig config, String contextKey) {
        HKCashierFragment fragment = new HKCashierFragment();
        Bundle args = new Bundle();
        args.putString(TAG_DATA, data);
        args.putSerializable(TAG_CONFIG, config);
        args.putString("lepay_context", contextKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the arguments into config, orderInfo and channels, then caches the host activity, the
     * inflater and a non-cancelable loading dialog for use by initViews.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Ta", "onCreate");
        Bundle args = getArguments();
        if (args != null) {
            // config is read only if its key is present. A bundle without it leaves config null,
            // and initViews would then fail on its first use.
            if (args.containsKey(TAG_CONFIG)) {
                config = (LePayConfig) args.getSerializable(TAG_CONFIG);
            }

            if (args.containsKey(TAG_DATA)) {
                data = args.getString(TAG_DATA);
                // orderInfo and channels are parsed only from a non-empty string. initViews reads
                // orderInfo right away, so data must carry an "orderInfo" field.
                if (!TextUtils.isEmpty(data)) {
                    orderInfo = OrderInfo.fromJson(JsonUtils.getData(data, String.class, "orderInfo"));
                    String tag = JsonUtils.getData(data, String.class, "channels");
                    Log.e("Ta", "tag:" + tag);
                    channels = Channel.listFromJson(tag);
                    // Builds a filtered copy in the original order. For example, pay types
                    // [paypal, other, cardFast] become [paypal, cardFast], so the cardFast channel
                    // moves from index 2 to index 1.
                    if (channels != null) {
                        List<Channel> tempList = new ArrayList<>();
                        for (Channel channel : channels) {
                            String payType = channel.getPayType();
                            if (arrays.contains(payType)) {
                                tempList.add(channel);
                            }
                        }
                        channels = tempList;
                    }
                }
            }

        }

        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        acitivity = (HKCashierAcitivity) getActivity();
        mLayoutInflater = LayoutInflater.from(acitivity);
        // Non-cancelable, so the back key cannot dismiss it while a request is running.
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
    }

    /**
     * Keeps the inflated root in mainView, which the findViewById override searches.
     * getLayoutResourceId uses acitivity, and onCreate has already set it before this runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(getLayoutResourceId(), container, false);
        return mainView;
    }

    /**
     * Builds the screen here, the first point at which mainView exists for the findViewById
     * override.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Log.e("Ta", "onViewCreated");
        initViews();

    }

    /**
     * Every view lookup in this class goes through mainView, so this must not be called before
     * onCreateView has set it.
     */
    @Override
    public View findViewById(int id) {
        return mainView.findViewById(id);
    }

    /**
     * Localized string array loaded at the start of initViews. getStringByLang indexes into it, so
     * a call before initViews would hit a null array.
     */
    private String[] wordZH;

    /**
     * Builds the whole screen in a fixed order. It loads the strings, fills the order header,
     * builds the channel rows and selects the first one, wires the continue button and action bar,
     * then sets the tax text and PCI images.
     */
    public void initViews() {
        // Loaded first because getStringByLang is called later in this same method.
        wordZH = getResources().getStringArray(ResourceUtil.getArrayIdResouce(acitivity, "boardCashier_dialog"));
        pb_progress = (ProgressBar) findViewById(ResourceUtil.getIdResource(acitivity, "pb_progress"));
        final TextView tv_tax = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tax"));
        final TextView tv_tax2 = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tax2"));
        final ImageView lepay_img_pci_us = (ImageView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_img_pci_us"));

        RelativeLayout rl_tax = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "rl_tax"));
        final TextView tv_price_tax = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price_tax"));
        ll_types = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "ll_types"));
        footerView = findViewById(ResourceUtil.getIdResource(acitivity, "in_footer"));
        TextView tv_tip_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_id"));
        TextView tv_tip_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_date"));
        TextView tv_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_id"));
        TextView tv_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_date"));
        cb_debuct = (CheckBox) footerView.findViewById(ResourceUtil.getIdResource(acitivity, "cb_debuct"));
        RelativeLayout rl_hk_pci = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_hk_pci_rl"));

        // Checking the footer box enables btn_continue and colours its parent; unchecking disables
        // it and greys the parent. btn_continue is assigned further down this method. The listener
        // still works because the checked state first changes only after that assignment, when the
        // first row is auto-selected.
        cb_debuct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_after")));
                    btn_continue.setClickable(true);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f05557"));

                } else {
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_before")));
                    btn_continue.setClickable(false);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
            }
        });

        // Tapping the label next to the checkbox forwards a click to the checkbox, so its listener
        // runs as if the box itself was tapped.
        findViewById(ResourceUtil.getIdResource(acitivity, "tv_debuct")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_debuct.performClick();
            }
        });

        TextView tv_tip_total = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_total"));
        TextView tv_price = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price"));
        TextView tv_price_no = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price_no"));
        //设置value
        tv_order_id.setText(orderInfo.getMerchantOrderNo());
        tv_order_date.setText(orderInfo.getOrderTime());

        // Fills the product header before the channel rows are built. It depends on config and
        // orderInfo.
        showHead();

        btn_continue = (Button) findViewById(ResourceUtil.getIdResource(acitivity, "btn_continue"));
        btn_continue.setText(getStringByLang(4));
        // An empty price is shown as "0.00 ". A real price gets a trailing space so it stays apart
        // from the currency text.
        final String price = orderInfo.getPrice();
        tv_price.setText(TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency());
        tv_price_no.setText(TextUtils.isEmpty(price) ? "0.00 " : price + " ");

        // Rows and a default selection exist only when at least one channel survived filtering.
        // With no channels, the continue button's click returns early.
        if (channels != null && channels.size() != 0) {

            int size = channels.size();
            for (int i = 0; i < size; i++) {
                Channel channel = channels.get(i);
                Log.i("test", "mode:" + channel);
                if (channel == null) {
                    continue;
                }
                // Repeats the pay type filter from onCreate, so only rows for the four handled
                // types are built.
                if (!(channel.getPayType().equals("paypalFast") || channel.getPayType().equals("paypal") || channel.getPayType().equals("cardFast") || channel.getPayType().equals("cardBind"))) {
                    continue;
                }
                // Inflated without attaching, then added further down at index i so that the child
                // index matches the channel index.
                final View itemView = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_aboard_lv_item_card"), ll_types, false);
                final ViewHolder finalHolder = new ViewHolder(itemView);

                // Each row is first reset to a common base layout with its checkbox cleared. The
                // pay type branches below then hide what they do not use.
                finalHolder.ll_paypal.setVisibility(View.VISIBLE);
                finalHolder.tv_cardname.setVisibility(View.VISIBLE);
                finalHolder.tv_cardnumber.setVisibility(View.VISIBLE);
                finalHolder.rl_item_other.setVisibility(View.GONE);
                if (finalHolder.ll_item_cyber_other != null) {
                    finalHolder.ll_item_cyber_other.setVisibility(View.GONE);
                }
                finalHolder.ll_cyberpay.setVisibility(View.VISIBLE);
                finalHolder.rl_paypalpay.setVisibility(View.VISIBLE);
                finalHolder.tv_tip.setVisibility(View.INVISIBLE);
                finalHolder.ll_cards.setVisibility(View.GONE);
                finalHolder.cb_item.setChecked(false);

                // A paypalFast row shows the account layout with name and email and hides the card
                // name and number. Its logo comes from the first small image URL, loaded on a
                // worker thread at 165 by 45.
                if ("paypalFast".equals(channel.getPayType())) {
                    finalHolder.rl_paypalpay.setVisibility(View.VISIBLE);
                    finalHolder.ll_cyberpay.setVisibility(View.GONE);
                    finalHolder.tv_cardname.setVisibility(View.GONE);
                    finalHolder.tv_cardnumber.setVisibility(View.GONE);
                    if (channel.getAppSmallImg() != null && channel.getAppSmallImg().size() != 0) {
                        final String imageUrl = channel.getAppSmallImg().get(0);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity,
                                        imageUrl, 165, 45, finalHolder.iv_paypal);
                            }
                        });
                    }
                    finalHolder.tv_quickpay.setText(channel.getName());
                    finalHolder.et_email.setText(channel.getEmail());
                } else if ("cardFast".equals(channel.getPayType())) {

                    // Validates the CVV field as the user types. An empty field shows the required
                    // tip, hides the label and sets the error background; any text reverses all
                    // three.
                    finalHolder.et_code.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (TextUtils.isEmpty(s.toString())) {
                                finalHolder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                finalHolder.tv_tip.setVisibility(View.VISIBLE);
                                finalHolder.tx_code.setVisibility(View.GONE);
                                finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                            } else {
                                finalHolder.tv_tip.setVisibility(View.INVISIBLE);
                                finalHolder.tx_code.setVisibility(View.VISIBLE);
                                finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
                            }
                        }
                    });

                    // Gaining focus clears the tip and error background. Losing focus with an
                    // empty field shows the required tip again, so the error appears only after
                    // the user leaves the field.
                    finalHolder.et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                finalHolder.tv_tip.setVisibility(View.INVISIBLE);
                                finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
                            } else {
                                if (TextUtils.isEmpty(finalHolder.et_code.getText().toString())) {
                                    finalHolder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                    finalHolder.tv_tip.setVisibility(View.VISIBLE);
                                    finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                                }
                            }
                        }
                    });
                    // Card type 23 accepts up to 4 CVV digits with the front icon; any other type
                    // accepts up to 3 with the back icon. The continue button enforces the
                    // matching minimum lengths.
                    if (channel.getCardType() == 23) {
                        finalHolder.iv_info.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_cvv_front"));
                        finalHolder.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    } else {
                        finalHolder.iv_info.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_cvv_back"));
                        finalHolder.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    }
                    finalHolder.ll_cyberpay.setVisibility(View.VISIBLE);
                    finalHolder.rl_paypalpay.setVisibility(View.GONE);
                    finalHolder.ll_paypal.setVisibility(View.GONE);
                    finalHolder.tv_cardname.setText(channel.getName());
                    finalHolder.tv_cardnumber.setText(channel.getCardNum());
                } else {
                    // paypal and cardBind rows share this branch: they hide the account layout and
                    // show the channel name and card number. Only the cardBind row is remembered
                    // in cardBindHolder.
                    if ("cardBind".equals(channel.getPayType())) {
                        cardBindHolder = finalHolder;
                    }
                    finalHolder.ll_paypal.setVisibility(View.GONE);
                    finalHolder.tv_cardname.setText(channel.getName());
                    finalHolder.tv_cardnumber.setText(channel.getCardNum());
                }
                // Copied into final locals so the row's click and check listeners capture this
                // iteration's values.
                final boolean isSub = channel.isSub();
                final String payType = channel.getPayType();
                final int tempPosition = i;
                final View current = itemView;
                // A row click always checks cb_debuct, which enables the continue button. The
                // footer is visible only for a cardFast channel with isSub set. selectedPosition
                // is updated before the row checkbox is checked, so the checkbox listener runs
                // with the new position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSub && "cardFast".equals(payType)) {
                            footerView.setVisibility(View.VISIBLE);
                            cb_debuct.setChecked(true);
                        } else {
                            footerView.setVisibility(View.GONE);
                            cb_debuct.setChecked(true);
                        }
                        selectedPosition = tempPosition;
                        finalHolder.cb_item.setChecked(true);
                    }
                });
                // Hides the divider on the row whose index is the last channel index, and shows it
                // on every other row.
                if (i == channels.size() - 1) {
                    finalHolder.view_line.setVisibility(View.GONE);
                } else {
                    finalHolder.view_line.setVisibility(View.VISIBLE);
                }
                // Each row's icon is loaded from the channel's 2x image URL on a worker thread at
                // 40 by 40.
                final String imgUrl = channel.getAppImg2x();

                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, imgUrl, 40, 40, finalHolder.iv_icon);
                    }
                });
                final ViewHolder imageHolder = finalHolder;
                // Only a change to checked does anything. It walks ll_types by channel index: the
                // row that owns this checkbox gets the checked drawable and, for paypalFast or
                // cardFast, its extra section. Every other row is reset to unchecked. Unchecking
                // those rows fires their own listeners with false, which return without doing
                // anything, so there is no recursion.
                finalHolder.cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            for (int j = 0; j < channels.size(); j++) {
                                View child = ll_types.getChildAt(j);
                                if (child == current) {
                                    imageHolder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity, "lepay_checkbox_checked"));
                                    if ("paypalFast".equals(payType) || "cardFast".equals(payType)) {
                                        imageHolder.rl_item_other.setVisibility(View.VISIBLE);
                                    }
                                    payType.equals("cardBind");
                                    if ("paypalFast".equals(payType) || "cardFast".equals(payType)) {
                                        // paypalFast and cardFast rows label the continue button
                                        // with the pay-now text; other rows use string index 4.
                                        btn_continue.setText(ResourceUtil.getStringResource(acitivity, "lepay_btn_continue_pawnow"));
                                    } else {
                                        btn_continue.setText(getStringByLang(4));
                                    }
                                } else {
                                    // Builds a throwaway holder over the other row just to reach
                                    // its views.
                                    ViewHolder viewHolder = new ViewHolder(child);
                                    viewHolder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity, "lepay_checkbox_unchecked"));
                                    viewHolder.cb_item.setChecked(false);
                                    viewHolder.rl_item_other.setVisibility(View.GONE);
                                    if (viewHolder.ll_item_cyber_other != null) {
                                        viewHolder.ll_item_cyber_other.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
                Log.i("test", "add:" + i);
                ll_types.addView(itemView, i);
            }
            // Selects the first row. performClick runs that row's click listener, which sets
            // selectedPosition and checks its checkbox. cb_debuct and selectedPosition are then
            // set again explicitly.
            ll_types.getChildAt(0).performClick();
            cb_debuct.setChecked(true);
            selectedPosition = 0;
        }
        // Sends the selected channel to its pay-type flow. Every handled branch also records a
        // click event through LePayAgnesManger.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeat taps for 1000 ms. After that the button becomes clickable again,
                // whatever cb_debuct's state.
                btn_continue.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_continue.setClickable(true);
                    }
                }, 1000);
                if (channels == null || channels.size() == 0) {
                    return;
                }
                // The channel comes from selectedPosition, which the row click or the default
                // selection set.
                final Channel channel = channels.get(selectedPosition);
                final String payType = channel.getPayType();
                if ("cardFast".equals(payType)) {
                    // Re-finds the selected row's views to read the CVV that the user typed.
                    final ViewHolder finalHolder = new ViewHolder(ll_types.getChildAt(selectedPosition));
                    final String code = finalHolder.et_code.getText().toString().trim();
                    // CVV checks run in order: empty shows the required tip; length 1 or 2 is
                    // invalid; for card type 23, length 3 is also invalid. So "123" passes for
                    // other card types but fails for type 23, where "1234" is needed.
                    if (TextUtils.isEmpty(code)) {
                        finalHolder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                        finalHolder.tv_tip.setVisibility(View.VISIBLE);
                        finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                        return;
                    }
                    if (code.length() == 1 || code.length() == 2) {
                        finalHolder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_invalid"));
                        finalHolder.tv_tip.setVisibility(View.VISIBLE);
                        finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                        return;
                    }
                    if (channel.getCardType() == 23) {
                        if (code.length() == 3) {
                            finalHolder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_invalid"));
                            finalHolder.tv_tip.setVisibility(View.VISIBLE);
                            finalHolder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                            return;
                        }
                    }
                    // The channel URL is split at "?" into an endpoint and a query string, and the
                    // query becomes the POST body with bind_id and cvv appended. For example,
                    // "base?a=1" with bind id B and CVV 123 posts "a=1&bind_id=B&cvv=123" to
                    // "base". A URL without exactly one "?" sends nothing, but the click is still
                    // logged below.
                    String[] split = channel.getUrl().split("\\?");
                    if (split.length == 2) {
                        final String url = split[0];
                        final StringBuilder postData = new StringBuilder(split[1]);
                        postData.append("&").append("bind_id=").append(channel.getBindId());
                        postData.append("&").append("cvv=").append(code);
                        if (!mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                        }
                        // The POST runs in doInBackground; the result is handled in onPostExecute
                        // on the UI thread.
                        ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                try {
                                    // An IOException is printed and turns into a null response.
                                    String s = mNetworkManager.commonPost(acitivity, url, postData.toString(), "utf-8");
                                    return s;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                if (mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                // Code 0 means success, and for a taxed order the charged amount
                                // is read from data.price. Code 20002 maps to PAYED. Anything
                                // else, including a missing code, shows the failure dialog with
                                // the server's msg or a default text.
                                Integer code = JsonUtils.getData(s, Integer.class, "code");
                                String msg = JsonUtils.getData(s, String.class, "msg");
                                if (code != null && code == 0) {
                                    if (orderInfo.isNeedCalcTax()) {
                                        totalPrice = JsonUtils.getData(s, String.class, "data", "price");
                                    }
                                    showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                                } else if (code != null && code == 20002) {
                                    showStatusDialog(ELePayState.PAYED, getStringByLang(8), TextUtils.isEmpty(msg) ? getStringByLang(9) : msg, getStringByLang(
                                            12));
                                } else {
                                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), TextUtils.isEmpty(msg) ? getStringByLang(7) : msg, getStringByLang(7));
                                }
                            }
                        }, new Void[0]);
                    }
                    // Logged whether or not the request was sent or succeeded. save_card_status is
                    // "1" for cardFast and paypalFast and "0" for cardBind and paypal.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("button_id", "1");
                    data.put("button_name", btn_continue.getText().toString());
                    data.put("paytype_id", channel.getPayType());
                    data.put("paytype_name", channel.getName());
                    data.put("save_card_status", "1");
                    LePayAgnesManger.getInstance().addClick_payTypelist("1.2", data);
                } else if ("cardBind".equals(channel.getPayType())) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("button_id", "1");
                    data.put("button_name", btn_continue.getText().toString());
                    data.put("paytype_id", channel.getPayType());
                    data.put("paytype_name", channel.getName());
                    data.put("save_card_status", "0");
                    LePayAgnesManger.getInstance().addClick_payTypelist("1.2", data);

                    // cardBind opens AbroadPayActivity with the channel's own URL and request code
                    // 6. onActivityResult handles the result.
                    Intent intent = new Intent(acitivity, AbroadPayActivity.class);
                    intent.putExtra("titleTAG", getStringByLang(0));
                    intent.putExtra("TAG_DATA", HKCashierFragment.this.data);
                    intent.putExtra("TAG_CONFIG", config);
                    intent.putExtra("TAG_CHANNEL", channel);
                    intent.putExtra("TAG_POSTURL", channel.getUrl());
                    startActivityForResult(intent, 6);
                } else if ("paypalFast".equals(channel.getPayType())) {

                    Map<String, String> data = new HashMap<String, String>();
                    data.put("button_id", "1");
                    data.put("button_name", btn_continue.getText().toString());
                    data.put("paytype_id", channel.getPayType());
                    data.put("paytype_name", channel.getName());
                    data.put("save_card_status", "1");
                    LePayAgnesManger.getInstance().addClick_payTypelist("1.2", data);

                    // paypalFast asks for confirmation first; the request is sent only from the
                    // dialog's confirm button.
                    showCnfirmDialog(channel);
                } else if ("paypal".equals(channel.getPayType())) {

                    Map<String, String> data = new HashMap<String, String>();
                    data.put("button_id", "1");
                    data.put("button_name", btn_continue.getText().toString());
                    data.put("paytype_id", channel.getPayType());
                    data.put("paytype_name", channel.getName());
                    data.put("save_card_status", "0");
                    LePayAgnesManger.getInstance().addClick_payTypelist("1.2", data);

                    // paypal first posts to the channel URL. goToPaypal then opens
                    // AbroadPayActivity with the postUrl the server returns.
                    payForPayPal(channel);

                } else {
                    // Shows the raw pay type in a short toast, since a duration of 0 is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(acitivity, "PaytypeO:" + payType, 0).show();
                }
            }
        });

        // A title from the config wins; otherwise string index 0 is used.
        LePayActionBar lePayActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            lePayActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            lePayActionBar.setTitle(getStringByLang(0));
        }

        // Forwards a synthetic back-key press to the activity, so the action bar's left button
        // behaves the same as the hardware back key.
        lePayActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        lePayActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_tip_order_id.setText(getStringByLang(1));
        tv_tip_order_date.setText(getStringByLang(2));
        tv_tip_total.setText(getStringByLang(3));

        // Hides the soft keyboard once the screen has been built.
        acitivity.hideSoft(mainView);

        // Colours characters 0 to 12 of the tax text. With descString's text, that covers exactly
        // "Please note:". Shortening that text below 12 characters would make setSpan throw.
        tv_tax.setText(Html.fromHtml(descString(), new MyUrlImageParser(tv_tax, getActivity()), null));
        tv_tax2.setText("as Acme Payments Ltd.");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tv_tax.getText());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00AFEF")), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_tax.setText(spannableStringBuilder);

        // In the US config, the tax row and the PCI link image are enabled only for an order that
        // needs tax calculation, and the HK PCI block is hidden. Every other country shows the HK
        // PCI block.
        if (ELePayCountry.US.equals(config.eLePayCountry)) {
            if (orderInfo != null) {

                if (orderInfo.isNeedCalcTax()) {
                    rl_tax.setVisibility(View.VISIBLE);
                    tv_price_tax.setVisibility(View.VISIBLE);
                    final String pciLinkUrl = orderInfo.getPciLinkUrl();
                    lepay_img_pci_us.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(pciLinkUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }
            rl_hk_pci.setVisibility(View.GONE);
        } else {
            rl_hk_pci.setVisibility(View.VISIBLE);
        }

        // Loads the PCI and Norton badge images for both the US and HK blocks, since only one
        // block is visible.
        loadPciImage();
    }

    /**
     * Error helpers for the card-entry fields in cardBindHolder. Each "show" helper sets an error
     * text, makes it visible and sets the error background; each "hide" helper hides the text and
     * restores the normal background. All of them need cardBindHolder to be set.
     */
    private void showCardNumberEmpty() {
        cardBindHolder.ll_cbyer_suport_card.setVisibility(View.VISIBLE);
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    private void showCardNumberInalid() {
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_card_number_invaild"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    private void hideCardNumberErrorTip() {
        cardBindHolder.tx_card_number_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * Same pattern for the expiry date field: required or invalid text with the error background,
     * or hidden with the normal one.
     */
    private void showExpiryDateEmpty() {
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    private void showExpiryDateInalid() {
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_expiry_date_invaild"));
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
    }

    private void hideCardExpiryDateErrorTip() {
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * Same pattern for the security code field; only the required message exists for it.
     */
    private void showCodeEmpty() {
        cardBindHolder.tx_cyber_code_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_code_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    private void hideCodeErrorTip() {
        cardBindHolder.tx_cyber_code_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * Fills the order header only when config.hasShowOrderInfo is set. In the US config the
     * product list is always dropped, and it is also cleared on orderInfo itself. One product gets
     * the single-product layout; several products get one thumbnail each in a list with a total
     * count. When products are shown, the order date row and its divider are hidden; otherwise
     * they are shown.
     */
    private void showHead() {
        //一个商品的orderinfo
        final RelativeLayout lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_orderinfo"));

        TextView lepay_cashier_product_name = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_name"));
        TextView lepay_cashier_product_desc = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_desc"));
        TextView lepay_cashier_one_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_product_count"));

        //更多商品的orderinfo
        LinearLayout lepay_cashier_more_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_list"));
        final RelativeLayout lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_orderinfo"));
        // The multi-product section starts hidden and is shown only when at least one product
        // added a row.
        lepay_cashier_more_orderinfo.setVisibility(View.GONE);
        TextView lepay_cashier_all_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_all_product_count"));

        //一个商品时iamage
        final ImageView lepay_cashier_one_imgeview = (ImageView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_imgeview"));


        if (config.hasShowOrderInfo) {
            List<OrderInfo.ProductBean> productList = orderInfo.getProduct();
            if (config.eLePayCountry == ELePayCountry.US) {
                //美国只用价格字段
                orderInfo.setProduct(null);
                productList = null;

            }
            if (productList != null && productList.size() > 0) {
                try {
                    // Quantity display rule: below 2 the count is hidden, 2 to 99 shows as "x5"
                    // for example, and above 99 shows an ellipsis.
                    if (productList.size() == 1) {
                        //单个商品
                        OrderInfo.ProductBean productBean = productList.get(0);
                        final String img_1_1 = productBean.getImg1X1();
                        String quantity = productBean.getQuantity();
                        lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, img_1_1, 43, 43, lepay_cashier_one_imgeview);
                            }
                        });
                        lepay_cashier_product_name.setText(TextUtils.isEmpty(productBean.getName()) ? "" : productBean.getName());
                        lepay_cashier_product_desc.setText(TextUtils.isEmpty(productBean.getDesc()) ? "" : productBean.getDesc());
                        // A non-numeric quantity throws here. The catch below swallows it, leaving
                        // the rest of the header unset.
                        int intQualtity = Integer.parseInt(quantity);
                        if (intQualtity < 2) {
                            lepay_cashier_one_product_count.setVisibility(View.GONE);
                        } else {
                            String showStr = (intQualtity > 99) ? "…" : "" + intQualtity;
                            lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
                            lepay_cashier_one_product_count.setText("x" + showStr);
                        }
                    } else {
                        //多个商品
                        Boolean hasload = false;
                        int count = 0;
                        for (int i = 0; i < productList.size(); i++) {
                            OrderInfo.ProductBean productBean = productList.get(i);
                            final String img_1_1 = productBean.getImg1X1();
                            String quantity = productBean.getQuantity();
                            if (!TextUtils.isEmpty(img_1_1)) {
                                hasload = true;
                                final View listItem = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_cashier_more_listitem"),
                                        lepay_cashier_more_list, false);
                                final ImageView imageView = (ImageView) listItem.findViewById(ResourceUtil.getIdResource(acitivity,
                                        "lepay_cashier_more_listitem_imgeview"));
                                ThreadUtil.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, img_1_1, 43, 43, imageView);
                                    }
                                });
                                TextView count_product = (TextView) listItem.findViewById(ResourceUtil.getIdResource(acitivity,
                                        "lepay_cashier_more_listitem_product_count"));
                                int quantityInt = Integer.parseInt(quantity);
                                count += quantityInt;
                                if (quantityInt < 2) {
                                    count_product.setVisibility(View.GONE);
                                } else {
                                    count_product.setVisibility(View.VISIBLE);
                                    String showStr = (quantityInt > 99) ? "…" : "" + quantityInt;
                                    count_product.setText("x" + showStr);
                                }
                                lepay_cashier_more_list.addView(listItem);
                            }
                        }
                        // The total count text and the multi-product section appear only if at
                        // least one product had an image.
                        if (hasload) {
                            lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
                            lepay_cashier_all_product_count.setText(getString(ResourceUtil.getStringResource(acitivity, "lepay_tip_count"), "" +
                                    count));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after a caught exception, so the date row is still hidden whenever
                // a product list exists.
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.GONE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.GONE);

            } else {
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.VISIBLE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the query part of the channel URL to its endpoint. Code 0 leads to AbroadPayActivity
     * with the data.postUrl from the response, code 20002 shows the PAYED dialog, and any other
     * code shows a toast. An empty or null response only dismisses the loading dialog.
     */
    private void payForPayPal(final Channel channel) {
        String[] split = channel.getUrl().split("\\?");
        if (split.length == 2) {
            final String url = split[0];
            final StringBuilder postData = new StringBuilder(split[1]);
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog = new MProgressDialog(acitivity);
                mLoadingDialog.show();
            }

            ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        String s = mNetworkManager.commonPost(acitivity, url, postData.toString(), "utf-8");
                        return s;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    mLoadingDialog.dismiss();
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            // Unboxing into int throws when the response has no code. The catch
                            // below absorbs it, and the user sees nothing after the dialog closes.
                            int code = JsonUtils.getData(s, Integer.class, "code");
                            String msg = JsonUtils.getData(s, String.class, "msg");
                            if (code == 0) {
                                String postUrl = JsonUtils.getData(s, String.class, "data", "postUrl");
                                goToPaypal(channel, postUrl);
                            } else if (code == 20002) {
                                showStatusDialog(ELePayState.PAYED, getStringByLang(8), TextUtils.isEmpty(msg) ? getStringByLang(9) : msg, getStringByLang(12));
                            } else {
                                Toast.makeText(acitivity, TextUtils.isEmpty(msg) ? getStringByLang(10) : msg, 0).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Void[0]);
        } else {
            // A channel URL that does not split into exactly two parts at "?" stops here with a
            // toast.
            Toast.makeText(acitivity, "數據異常", 0).show();
        }
    }

    /**
     * Launches the same screen as the cardBind branch, except that TAG_POSTURL carries the
     * server-returned postUrl rather than the channel URL. Request code 6 routes the result to
     * onActivityResult.
     */
    private void goToPaypal(Channel channel, String postUrl) {
        Intent intent = new Intent(acitivity, AbroadPayActivity.class);
        intent.putExtra("titleTAG", getStringByLang(0));
        intent.putExtra("TAG_DATA", data);
        intent.putExtra("TAG_CONFIG", config);
        intent.putExtra("TAG_CHANNEL", channel);
        intent.putExtra("TAG_POSTURL", postUrl);
        startActivityForResult(intent, 6);
    }

    /**
     * Asks the network layer to identify the card for a number and token. On success (arg1 0 with
     * a JSONObject in obj), it stores cyberCardType and shows the card brand logo; on failure, it
     * shows the invalid card number error. A success with no obj returns without any change.
     */
    private void checkCard(final String cardNumber) {
        ThreadUtil.execUi(new AsyncTask<String, Void, Message>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Message doInBackground(String... params) {
                Message msg = new Message();
                try {
                    // The fresh Message is replaced by the network result. It survives only when
                    // the call throws, and then it is marked with arg1 -1 and an error message.
                    msg = NetworkManager.getInstance(context).createCheckCyberCard(cardNumber, token);
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    msg.getData().putString(ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                TaskResult<Void> tr = new TaskResult<>();
                if (result.arg1 == 0) {
                    Object obj = result.obj;
                    if (obj == null) {
                        return;
                    }
                    JSONObject jsonFromObject = (JSONObject) obj;
                    final String appSmallIcon = jsonFromObject.optString("appSmallIcon");
                    card_type = jsonFromObject.optString("cyberCardType");
                    cardBindHolder.img_cbyer_suport_card_logo.setVisibility(View.VISIBLE);
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            // The logo is decoded at the size given by the image view's layout
                            // parameters.
                            BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, appSmallIcon, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().width, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().height, cardBindHolder.img_cbyer_suport_card_logo);
                        }
                    });

                } else {
                    showCardNumberInalid();
                }
            }
        }, new String[0]);
    }

    /**
     * Shows the loading dialog and fetches a postUrl and a JSON string of postParams for the
     * channel id. On success it parses them and hands off to payForCybersource; on failure it
     * shows the failure dialog with the error message. A null obj or unparseable postParams ends
     * silently once the dialog is dismissed.
     */
    private void getCyberCardInfo(final Channel channel) {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = new MProgressDialog(acitivity);
            mLoadingDialog.show();
        }
        ThreadUtil.execUi(new AsyncTask<String, Void, Message>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Message doInBackground(String... params) {
                Message msg = new Message();
                try {
                    msg = mNetworkManager.createGetCyberCardPayInfo(channel.getChannelId() + "", token);
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    // On a failed request the message shown later is string index 9, stored in the
                    // Message's data bundle.
                    msg.getData().putString(ResultConstant.errormsg, getStringByLang(9));
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                mLoadingDialog.dismiss();
                TaskResult<Void> tr = new TaskResult<>();
                if (result.arg1 == 0) {
                    Object obj = result.obj;
                    if (obj == null) {
                        return;
                    }
                    JSONObject jsonFromObject = (JSONObject) obj;
                    final String postUrl = jsonFromObject.optString("postUrl");
                    final String postParams = jsonFromObject.optString("postParams");
                    try {
                        JSONObject postJson = new JSONObject(postParams);
                        payForCybersource(postUrl, postJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), result.getData().getString(ResultConstant.errormsg), getStringByLang(7));
                }
            }
        }, new String[0]);

    }

    /**
     * Builds a form body from the card fields in cardBindHolder plus every postParams entry. It
     * posts that body from a WebView and waits for a URL that carries a trade result. The outcome
     * comes from hasTradeResult or, after 20 seconds, from a timeout that reports failure.
     */
    private void payForCybersource(String postUrl, JSONObject postParams) {


        // Spaces are stripped from the card number, so "1234 5678" is sent as "12345678".
        final String cardNumber = cardBindHolder.et_cyber_card_number.getText().toString().replace(" ", "");
        final String cyberExpiryDate = cardBindHolder.et_cyber_expiry_date.getText().toString();
        // Expiry input is expected as "MM/YY" and becomes "MM-20YY": "07/28" turns into "07-2028".
        // Input without "/" returns before anything is sent, and the loading dialog was already
        // dismissed by the caller.
        String[] split1 = cyberExpiryDate.split("/");
        if (split1.length < 2) {
            return;
        }
        String card_expiry_date = split1[0] + "-" + "20" + split1[1];
        final String cyberCode = cardBindHolder.et_cyber_code.getText().toString();

        List<NameValuePair> getpairs = new LinkedList<>();
        getpairs.add(new BasicNameValuePair("card_number", cardNumber));
        getpairs.add(new BasicNameValuePair("card_type", card_type));
        getpairs.add(new BasicNameValuePair("card_expiry_date", card_expiry_date));
        getpairs.add(new BasicNameValuePair("card_cvn", cyberCode));
        String poststr = "";
        // Each postParams entry is appended as "&name=value" after the card fields, so the body
        // starts with the card pairs and the server-supplied fields follow. A value that fails to
        // read is appended as "null".
        Iterator<String> keys = postParams.keys();
        while (keys.hasNext()) {
            String name = keys.next().toString();
            String value = null;
            try {
                value = postParams.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            poststr = poststr + "&" + name + "=" + value;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(NetworkUtils.getAppendUrlParams(getpairs));
        stringBuffer.append(poststr);

        LOG.logI("ulr = " + postUrl);

        // The WebView is not added to any layout. It is used only to send the POST and to watch
        // the URLs it loads.
        mWebView = new WebView(context);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);// 可用JS
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        mWebView.clearCache(true);
        // On API 21 and above, insecure content inside a secure page is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = mWebView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Each loaded resource URL is checked for a trade result. Once one is found, the
                // super call is skipped.
                LOG.logI("onLoadResource url  = " + url);
                if (hasTradeResult(url)) {
                    return;
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }
        });

        // Sends the body as the POST payload, using the platform's default charset for its bytes.
        mWebView.postUrl(postUrl, stringBuffer.toString().getBytes());

        // A fresh non-cancelable dialog replaces the field; the dialog that getCyberCardInfo
        // showed was already dismissed.
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        // Timeout after 20 seconds: if mWebView is still set, no trade result arrived, so the page
        // is dropped and failure is shown. If hasTradeResult already cleared mWebView, this does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView = null;
                    mLoadingDialog.dismiss();
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
                }
            }
        }, 1000 * 20);
    }

    /**
     * Acts only on a URL containing "trade_result" while a page is still tracked. It stops
     * loading, drops the WebView so later URLs and the timeout are ignored, and maps
     * "trade_result=success" to OK and "trade_result=fail" to FAILT. Any other value maps to
     * WAITTING. For example, a URL ending in "trade_result=success&x=1" gives OK.
     */
    private boolean hasTradeResult(String url) {
        if (url.contains("trade_result") && mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
            mLoadingDialog.dismiss();
            if (url.contains("trade_result=success")) {

                showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
            } else if (url.contains("trade_result=fail")) {
                showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
            } else {
                showStatusDialog(ELePayState.WAITTING, getStringByLang(6), getStringByLang(7), getStringByLang(7));
            }

            return true;
        }
        return false;
    }

    /**
     * Sends the query part of the channel URL plus bind_id as a GET. Code 0 stores the top-level
     * "price" as totalPrice and shows success, unlike the cardFast path, which reads data.price.
     * Code 20002 shows PAYED, and other codes show failure. An empty response only dismisses the
     * dialog.
     */
    private void payForPayPalFast(final Channel channel) {
        final String[] split = channel.getUrl().split("\\?");
        if (split.length == 2) {
            String url = split[0];
            StringBuilder postData = new StringBuilder(split[1]);
            postData.append("&").append("bind_id=").append(channel.getBindId());

            final String urlTarget = new StringBuilder(url).append("?").append(postData.toString()).toString();
            mLoadingDialog.show();
            ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        String s = mNetworkManager.commonGet(acitivity, urlTarget, "utf-8");
                        return s;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    mLoadingDialog.dismiss();

                    if (!TextUtils.isEmpty(result)) {
                        int code = JsonUtils.getData(result, Integer.class, "code");
                        String msg = JsonUtils.getData(result, String.class, "msg");
                        if (code == 0) {
                            totalPrice = JsonUtils.getData(result, String.class, "price");
                            showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                        } else if (code == 20002) {
                            showStatusDialog(ELePayState.PAYED, getStringByLang(8), TextUtils.isEmpty(msg) ? getStringByLang(9) : msg, getStringByLang(12));
                        } else {
                            showStatusDialog(ELePayState.FAILT, getStringByLang(6), TextUtils.isEmpty(msg) ? getStringByLang(7) : msg, getStringByLang(7));
                        }
                    }
                }
            }, new Void[0]);
        }
    }


    /**
     * Plain index into wordZH with no bounds check. This class uses indexes 0 through 17, except
     * 11 and 14, so the array needs at least 18 entries.
     */
    private String getStringByLang(int index) {
        return wordZH[index];
    }

    /**
     * The requestCode is not checked. Result code 16 carries the charged amount in the "price"
     * extra and shows success, 17 shows failure, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logE("Fragment onActivityResult");
        if (resultCode == 16) {
            totalPrice = data.getStringExtra("price");
            showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
        } else if (resultCode == 17) {
            showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
        }
    }


    /**
     * Shows or hides both the loading dialog and the inline progress bar. The button text becomes
     * index 12 when finished, otherwise index 5 while loading and index 4 when idle.
     */
    private void showLoading(boolean show, boolean finished) {
        if (show) {
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        pb_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        if (finished) {
            btn_continue.setText(getStringByLang(12));
        } else {
            btn_continue.setText(getStringByLang(show ? 5 : 4));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Final step of every payment flow. With hasShowPaySuccess off, OK and PAYED skip the dialog
     * and go straight to the activity; other states always show the dialog. Taxed orders report
     * totalPrice to the activity, and all other orders report the order price.
     */
    private void showStatusDialog(ELePayState ePayStatus, String title, String desc, String okText) {

        if (!config.hasShowPaySuccess && (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED)) {
            if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
            } else {
                acitivity.hasShowPaySuccess(contextKey, ePayStatus, orderInfo.getPrice(), false);
            }
            return;
        }
        // Captured now so that the dialog's callbacks report the order price even when they run
        // later.
        final String price = orderInfo.getPrice();


        View layout = View.inflate(acitivity, ResourceUtil.getLayoutResource(acitivity, "lepay_pay_status"), null);
        final ImageView state_iv = (ImageView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_state_icon"));
        final TextView tv_state = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_state"));
        final TextView tv_stateDes = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_stateDes"));
        final TextView tv_tax = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_tax"));
        final TextView tv_ok = (TextView) layout.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_ok"));
        tv_state.setText(title);
        tv_stateDes.setText(desc);
        tv_ok.setText(okText);

        // The tax breakdown line stays visible only for an order that needs tax calculation.
        if (orderInfo == null || !orderInfo.isNeedCalcTax()) {
            tv_tax.setVisibility(View.GONE);
        }
        switch (ePayStatus) {
            case OK:
                // Normalizes totalPrice to two decimals, so "12.5" becomes "12.50". A null or
                // non-numeric value throws inside the try and is left as it was.
                DecimalFormat df = new DecimalFormat("0.00");
                try {
                    totalPrice = df.format(Float.valueOf(totalPrice.trim()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                    tv_stateDes.setText(StringUtil.textSpan1(acitivity, getStringByLang(13), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + totalPrice, "c555555", null));
                    String currency = TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency();
                    // Tax is the total minus the base price. With currency "$", total 10.80 and
                    // price 10.00, the line reads "$10.00 + $0.80(tax)", because the float
                    // remainder 0.8000002 is rounded by the format.
                    float v = Float.valueOf(totalPrice.trim()) - Float.valueOf(price.trim());
                    tv_tax.setText(currency + df.format(Float.valueOf(price.trim())) + " + " + currency + df.format(v) + "(tax)");
                } else {
                    tv_stateDes.setText(StringUtil.textSpan1(acitivity, getStringByLang(13), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + " " + orderInfo.getPrice(), "c555555", null));
                }

                state_iv.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            case CANCEL:
                state_iv.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case FAILT:
                // A failure shows only its title; the description line is hidden.
                tv_stateDes.setVisibility(View.GONE);
                state_iv.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case WAITTING:
                state_iv.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case PAYED:
                state_iv.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            default:
                break;
        }


        LePayCustomDialog.Builder dialogBuilder = new LePayCustomDialog.Builder(acitivity);
        // The close button broadcasts the state and, for OK or PAYED, reports to the activity the
        // same way the OK button does.
        dialogBuilder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener() {
            @Override
            public void onClick() {
                sendEStatus(ePayStatus);
                if (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED) {
                    if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                    } else {
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                    }
                }
            }
        });

        dialogBuilder.setContentView(layout);
        final LePayCustomDialog dialog = dialogBuilder.create();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button reports to the activity for OK and PAYED. CANCEL falls through to
                // the FAILT case and only dismisses. WAITTING falls through into the PAYED case,
                // so it also reports to the activity, passing the WAITTING state.
                switch (ePayStatus) {
                    case OK:
                        dialog.dismiss();
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }


                        break;
                    case CANCEL:
                        dialog.dismiss();
                    case FAILT:
                        dialog.dismiss();
                        break;
                    case WAITTING:
                        dialog.dismiss();
                    case PAYED:
                        dialog.dismiss();
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // Touches outside the dialog are ignored, so the user must use the OK or close button.
        dialog.setCanceledOnTouchOutside(false);
        dialogBuilder.getTv_Title().setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Broadcasts an Intent whose action is the enum constant's name, for example "OK" or "FAILT",
     * so receivers filter on those names.
     */
    void sendEStatus(ELePayState state) {
        Intent intent = new Intent();
        intent.setAction(state.toString());
        acitivity.sendBroadcast(intent);
    }

    /**
     * Asks the user to confirm a paypalFast payment, showing the channel's email. Confirm starts
     * payForPayPalFast and then closes the dialog; cancel only closes it. The window background is
     * set to a fully transparent colour so only the custom layout is drawn.
     */
    @TargetApi(11)
    private void showCnfirmDialog(final Channel channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(acitivity, 5);
        View dialogView = LayoutInflater.from(acitivity).inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_abroad_dialog_paypal"), null);
        builder.setView(dialogView);
        final TextView message = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_dialog_message"));
        message.setText(getStringByLang(15));
        final TextView email = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_dialog_email"));
        email.setText(channel.getEmail());
        final TextView confirmBtn = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_confirm"));
        final TextView cancelBtn = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cancel"));
        confirmBtn.setText(getStringByLang(16));
        cancelBtn.setText(getStringByLang(17));
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payForPayPalFast(channel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called from onCreateView, so it relies on acitivity, which onCreate has already set.
     */
    @Override
    public int getLayoutResourceId() {
        return ResourceUtil.getLayoutResource(acitivity, "lepay_fragment_hk_cashier");
    }

    /**
     * Loads the PCI badge and the Norton badge, each into both the US and the HK image views at 60
     * by 40, one worker task per image. A badge with an empty URL is skipped. Only the HK PCI
     * image gets a link here; initViews wires the US one for taxed US orders.
     */
    void loadPciImage() {

        final ImageView lepay_img_pci_us = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_img_pci_us"));

        final ImageView lepay_img_norhon_us = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_img_norhon_us"));

        final ImageView lepay_img_pci_hk = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_img_pci_hk"));

        final ImageView lepay_img_norhon_hk = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_img_norhon_hk"));


        final String pciIcon = orderInfo.getPciIcon2();
        final String nortonIcon = orderInfo.getNortonIcon2();

        if (!TextUtils.isEmpty(pciIcon)) {

            ThreadUtil.exec(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.loadBitmap(mNetworkManager, context, pciIcon, 60, 40, lepay_img_pci_us);
                }
            });
            ThreadUtil.exec(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.loadBitmap(mNetworkManager, context, pciIcon, 60, 40, lepay_img_pci_hk);
                }
            });
        }

        if (!TextUtils.isEmpty(nortonIcon)) {
            ThreadUtil.exec(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.loadBitmap(mNetworkManager, context, nortonIcon, 60, 40, lepay_img_norhon_us);
                }
            });
            ThreadUtil.exec(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.loadBitmap(mNetworkManager, context, nortonIcon, 60, 40, lepay_img_norhon_hk);
                }
            });
        }

        final String pciLinkUrl = orderInfo.getPciLinkUrl();
        if (!TextUtils.isEmpty(pciLinkUrl)) {

            lepay_img_pci_hk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(pciLinkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * 美国支付描述
     */
    private String descString() {
        // initViews colours the first 12 characters of this text, so changing its opening words
        // moves what gets highlighted.
        return "Please note:The charge on your statement will appear";
    }

}
