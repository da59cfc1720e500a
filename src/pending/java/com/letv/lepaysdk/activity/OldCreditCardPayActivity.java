/*
 * Collects a credit card number, cardholder name, ID number, expiry date, CVV2, mobile number and
 * SMS code, then runs a chain of asynchronous CardPayHelper requests to pay the order passed in
 * the launching intent. onCreate reads the Paymodes and TradeInfo extras, builds the helper,
 * fetches the supported-bank list, inflates and skins the layout from the trade's skin map, and
 * wires the listeners. The code button looks up the card (getVerifyCode), requests an SMS code
 * (startCheckCode) and starts a 60-second countdown. The pay button validates the fields, checks
 * the code (pay), submits the payment (validPayOk), then queries the order state
 * (validOrderState), retrying through a Handler while the server answers errorcode 2005. The flags
 * hasFirstPay and modifyChanged decide whether edits after a first attempt require a fresh code;
 * sendby carries the code request's result into the code check, and hasToast and runCount bound
 * failure reporting and polling per attempt.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.ClearEditText;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.MontmorilloniteLayer;
import com.letv.tracker2.enums.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldCreditCardPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initCardPayHelper with contextKey; every network step in this screen (bank list,
     * card lookup, SMS code, code check, payment, order query) goes through it, so it must exist
     * before getSupportBanklist runs.
     */
    CardPayHelper payHelper;
    private Context context;
    private TextView lepay_tv_cardNo_hint, lepay_tv_exp_hint, lepay_tv_cvv2_hint, lepay_tv_mobile_hint;
    private TextView lepay_tv_pay_protocol, lepay_cashier_moeny, lepay_tv_checkcode_hint;
    private ClearEditText lepay_et_cardNo, lepay_et_exp, lepay_et_cvv2, lepay_et_mobile, lepay_et_checkcode, lepay_et_username, lepay_et_idcard;
    private TextView lepay_tv_username_hint, lepay_tv_idcard_hint;
    private ImageView lepay_iv_cardNo_clean, lepay_iv_idcard_clean, lepay_iv_username_clean;
    private ImageView lepay_iv_cardno_question, lepay_iv_exp_question, lepay_iv_cvv2_question, lepay_iv_mobile_clean, lepay_iv_checkcode_clean;
    private Button lepay_bt_checkcode;
    private CheckBox lepay_rb_select;
    private TextView lepay_pay_ok;
    private LePayActionBar mActionBar;
    private MProgressDialog mProgressDialog;
    private LinearLayout lepay_ll_parent;
    private MontmorilloniteLayer lepay_payload_layer;
    private ProgressBar progress;
    private Paymodes paymodes;
    private String logosmall, bankname, bankcode, sendby;
    /**
     * True means the form changed since the last SMS code request. It starts true, is set by the
     * field listeners only once hasFirstPay is false, and is cleared by startCheckCode; verifyText
     * refuses a repeat payment while it is true.
     */
    boolean modifyChanged = true;
    /**
     * True until the first payment attempt passes validation; while true, field edits do not mark
     * modifyChanged and verifyText pays without checking it.
     */
    boolean hasFirstPay = true;
    private ImageView iv_fasticon;
    /**
     * Starts empty and is replaced only when the bank-list request succeeds, so the
     * supported-banks dialog shows an empty list if that request failed or has not returned yet.
     */
    private List<CardPayHelper.BankInfo> bankInfos = new ArrayList<CardPayHelper.BankInfo>();

    /**
     * Setup order matters: the progress dialog exists before any early exit, the helper is built
     * before getSupportBanklist uses it, and the layout is inflated before initView looks up
     * views. When checkData finds missing extras, the method returns before any of this, so later
     * callbacks must cope with unset fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        mProgressDialog = new MProgressDialog(context);
        checkData();
        if (paymodes == null || mTradeInfo == null) {
            return;
        }
        initCardPayHelper();
        getSupportBanklist();
        initContentView();
        initView();
        initText();
        setlisenner();

    }

    /**
     * Both extras are Serializable objects under the keys PaymodesTAG and TradeinfoTAG; mTradeInfo
     * is a field inherited from BaseActivity.
     */
    void checkData() {
        paymodes = (Paymodes) getIntent().getSerializableExtra("PaymodesTAG");
        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra("TradeinfoTAG");
        // onBackPressed does not return from onCreate, so onCreate checks the extras again and
        // stops setup when either is missing.
        if (paymodes == null || mTradeInfo == null) {
            LOG.logI("参数错误");
            onBackPressed();
        }
    }

    /***
     * 界面的布局的初始化
     */
    private void initContentView() {
        // The layout is looked up by name through ResourceUtil rather than through R ids, like
        // every view and string lookup in this screen.
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_old_creditcard_verify_activity"));
    }

    /***
     * 控件初始化
     */
    private void initView() {
        // Every view field used by the listeners and verifiers is bound here; reInitSkin reads
        // several of them, so it has to run after these lookups.
        lepay_payload_layer = (MontmorilloniteLayer) findViewById(ResourceUtil.getIdResource(this, "lepay_payload_layer"));
        lepay_ll_parent = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "lepay_ll_parent"));
        lepay_et_cardNo = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_cardNo"));
        lepay_et_exp = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_exp"));
        lepay_et_cvv2 = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_cvv2"));
        lepay_et_mobile = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_mobile"));
        lepay_et_checkcode = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_checkcode"));
        lepay_et_username = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_username"));
        lepay_et_idcard = (ClearEditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_idcard"));


        lepay_tv_cardNo_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_cardNo_hint"));
        lepay_tv_exp_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_exp_hint"));
        lepay_tv_cvv2_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_cvv2_hint"));
        lepay_tv_mobile_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_mobile_hint"));
        lepay_tv_checkcode_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_checkcode_hint"));

        lepay_tv_username_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_username_hint"));
        lepay_tv_idcard_hint = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_idcard_hint"));

        lepay_iv_cardNo_clean = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_cardNo_clean"));
        lepay_iv_cardno_question = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_cardno_question"));
        lepay_iv_exp_question = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_exp_question"));
        lepay_iv_cvv2_question = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_cvv2_question"));
        lepay_iv_mobile_clean = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_mobile_clean"));
        lepay_iv_checkcode_clean = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_checkcode_clean"));

        lepay_iv_username_clean = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_username_clean"));
        lepay_iv_idcard_clean = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_idcard_clean"));

        lepay_bt_checkcode = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_bt_checkcode"));
        lepay_pay_ok = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_pay_ok"));
        lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_cashier_moeny"));

        lepay_rb_select = (CheckBox) findViewById(ResourceUtil.getIdResource(this, "lepay_rb_select"));
        lepay_tv_pay_protocol = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_pay_protocol"));

        progress = (ProgressBar) findViewById(ResourceUtil.getIdResource(this, "progress"));
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        mActionBar.setLeftButtonVisable(View.VISIBLE);
        iv_fasticon = (ImageView) findViewById(ResourceUtil.getIdResource(this, "iv_logo_fastpay"));

        reInitSkin();
        // When the launching intent supplies a card number, it is filled in and its row and
        // divider are hidden, so the user cannot edit it. This happens before setlisenner runs, so
        // the card-number text listener does not react to this setText.
        String cardNo = getIntent().getStringExtra(PARAM_CARDNO);
        if (!TextUtils.isEmpty(cardNo)) {
            lepay_et_cardNo.setText(cardNo);
            findViewById(ResourceUtil.getIdResource(this, "lepay_ll_cardNo_parent")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getIdResource(this, "lepay_ll_cardNo_line")).setVisibility(View.GONE);
        }
    }

    /**
     * Paints the views from the trade's skin map. Each color key read here must be present and
     * hold a string Color.parseColor accepts, because parseColor throws on bad input and this code
     * catches nothing around those calls.
     */
    private void reInitSkin() {
        Map<String, String> skinMaps = mTradeInfo.getSkinMaps();
        ((View) lepay_payload_layer.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        TextView textView = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
        textView.setTextColor(Color.parseColor(skinMaps.get("quickpayColor")));
        lepay_ll_parent.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        findViewById(ResourceUtil.getIdResource(context, "lepay_rl_cardbind")).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));

        // The skin's quickpayImg URL is passed as params[0] and fetched off the main thread at 100
        // by 26 dp, converted to pixels with the screen density; at density 2.0 that asks for 200
        // by 52 pixels. onPostExecute sets the image on the main thread.
        ThreadUtil.execUi(new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {

                final float dpi = UIUtils.getDensity(OldCreditCardPayActivity.this);
                Bitmap bitmap = mNetworkManager.getBitmap(params[0], (int) (100 * dpi), (int) (26 * dpi));
                return bitmap;
            }

            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                iv_fasticon.setImageBitmap(bitmap);
            }

        }, skinMaps.get("quickpayImg"));

        ((View) iv_fasticon.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));

        TextView textViewCheckcode = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_checkcode"));
        textViewCheckcode.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_checkcode.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_checkcode.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) lepay_bt_checkcode.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));

        TextView textViewcardno = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_iv_cardNo"));
        textViewcardno.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_cardNo.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_cardNo.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewcardno.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView textViewUserName = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_iv_username"));
        textViewUserName.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_username.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_username.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewUserName.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView textViewIdcard = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_iv_idcard"));
        textViewIdcard.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_idcard.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_idcard.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewIdcard.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView textViewexp = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_exp"));
        textViewexp.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_exp.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_exp.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewexp.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView textViewcvv2 = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_cvv2"));
        textViewcvv2.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_cvv2.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_cvv2.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewcvv2.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView textViewmobile = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_mobile"));
        textViewmobile.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        lepay_et_mobile.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_mobile.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) textViewmobile.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));


        TextView lepay_tv_note = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_note"));
        lepay_tv_note.setTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        ((View) lepay_tv_note.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("tipsBackColor")));


        // Loads the skin's checked-box image at 18 by 18 dp. The checked/unchecked listener is
        // installed only after the download, so until then toggling the box does not swap its
        // background.
        ThreadUtil.execUi(new AsyncTask<String, Void, Bitmap>() {
            protected Bitmap doInBackground(String... params) {

                final float dpi = UIUtils.getDensity(OldCreditCardPayActivity.this);
                Bitmap bitmap = mNetworkManager.getBitmap(params[0], (int) (18 * dpi), (int) (18 * dpi));
                return bitmap;
            }

            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // Checked shows the downloaded bitmap; unchecked shows the bundled
                // lepay_icon_select_before drawable.
                lepay_rb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            buttonView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        } else {
                            buttonView.setBackgroundDrawable(getResources().getDrawable(
                                    ResourceUtil.getDrawableResource(context, "lepay_icon_select_before")));
                        }
                    }
                });
                // initText has already checked the box, and the listener did not exist then, so
                // the checked image is applied here directly.
                lepay_rb_select.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

        }, skinMaps.get("checkedBoxImg2"));

        ((View) lepay_rb_select.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));

        TextView textViewagree = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_agree"));
        textViewagree.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        ((View) lepay_cashier_moeny.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("tipsBackColor")));
        TextView textViewcoin = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny_title"));
        textViewcoin.setTextColor(Color.parseColor(skinMaps.get("priceColor")));

        TextView textViewcoin2 = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny_union"));
        textViewcoin2.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
        lepay_cashier_moeny.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));

        final View viewBackgroudFootButton = findViewById(ResourceUtil.getIdResource(context, "rl_leypay_ok"));
        viewBackgroudFootButton.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
        lepay_pay_ok.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));

        View lepay_card_bind_title_line = findViewById(ResourceUtil.getIdResource(context, "lepay_card_bind_title_line"));

        View lepay_ll_cardNo_line = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_cardNo_line"));

        View lepay_ll_exp_line = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_exp_line"));
        View lepay_ll_cvv2_line = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_cvv2_line"));
        View lepay_ll_mobile_line = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_mobile_line"));
        View lepay_ll_checkcode_line = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_checkcode_line"));
        View lepay_tv_note_line = findViewById(ResourceUtil.getIdResource(context, "lepay_tv_note_line"));

        lepay_card_bind_title_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_ll_cardNo_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_ll_exp_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_ll_cvv2_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_ll_mobile_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_ll_checkcode_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        lepay_tv_note_line.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));

        // The large quick-pay icon comes from the quickpay_big field of the JSON in the skin's ext
        // entry. The bundled lepay_icon_fast is used when ext is absent or empty, when
        // quickpay_big is blank, or when the JSON fails to parse.
        if (!skinMaps.containsKey("ext")) {
            iv_fasticon.setImageResource(R.drawable.lepay_icon_fast);
        } else {
            String ext = skinMaps.get("ext");
            if (!TextUtils.isEmpty(ext)) {
                try {
                    JSONObject jut = new JSONObject(ext);
                    final String quickpay_big = jut.optString("quickpay_big");
                    if (!TextUtils.isEmpty(quickpay_big) && quickpay_big.trim().length() > 0) {
                        new AsyncTask<Void, Void, Bitmap>() {

                            @Override
                            protected Bitmap doInBackground(Void... params) {

                                // Unlike the other downloads, this size is a fixed 192 by 46
                                // pixels with no density scaling, and the task runs through plain
                                // execute rather than ThreadUtil.
                                Bitmap bitmap = mNetworkManager.getBitmap(quickpay_big, 192, 46);
                                return bitmap;
                            }

                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                iv_fasticon.setImageBitmap(bitmap);
                            }

                        }.execute();


                    } else {
                        iv_fasticon.setImageResource(R.drawable.lepay_icon_fast);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iv_fasticon.setImageResource(R.drawable.lepay_icon_fast);
                }
            } else {
                iv_fasticon.setImageResource(R.drawable.lepay_icon_fast);
            }

        }

    }

    /**
     * 设置监听事件
     */
    private void setlisenner() {
        // Every tap target shares onClick, which dispatches by view id; the text listeners below
        // keep each field's hint line in step with its content.
        lepay_iv_cardNo_clean.setOnClickListener(this);
        lepay_iv_cardno_question.setOnClickListener(this);
        lepay_iv_exp_question.setOnClickListener(this);
        lepay_iv_cvv2_question.setOnClickListener(this);
        lepay_iv_mobile_clean.setOnClickListener(this);
        lepay_iv_checkcode_clean.setOnClickListener(this);
        lepay_bt_checkcode.setOnClickListener(this);
        lepay_pay_ok.setOnClickListener(this);
        lepay_tv_pay_protocol.setOnClickListener(this);

        lepay_iv_username_clean.setOnClickListener(this);
        lepay_iv_idcard_clean.setOnClickListener(this);

        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                onBackPressed();
            }
        });

        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lepay_et_cardNo.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                // After the first payment attempt, any card-number edit marks the form as changed
                // so a new SMS code must be requested before paying again; the card, name, ID,
                // mobile, expiry and CVV2 listeners all do this, while the SMS-code listener does
                // not.
                if (!hasFirstPay)
                    modifyChanged = true;

                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {

                    lepay_tv_cardNo_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_card_number"));
                    lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_cardNo_hint.setVisibility(View.INVISIBLE);

                }
                // The bank logo shown in this icon belongs to the previously looked-up card, so it
                // is hidden on any edit until getVerifyCode looks the card up again.
                lepay_iv_cardNo_clean.setVisibility(View.GONE);

            }

            @Override
            public void onFocusChange(boolean hasFocus) {
                LOG.logI("cardNo EditText hasFocus:" + hasFocus);
                String cardNo = lepay_et_cardNo.getText().toString();
                // The length check runs only when the field loses focus. With spaces removed, 15
                // to 19 digits pass: 16 digits hide the hint, while 14 or 20 digits show the
                // invalid-number hint.
                if (!hasFocus) {// 输入完卡号校验长度
                    cardNo = cardNo.replace(" ", "");
                    if (TextUtils.isEmpty(cardNo) || cardNo.length() <= 0) {

                        lepay_tv_cardNo_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                                "tip_input_card_number"));
                        lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
                    } else {
                        if (cardNo.length() <= 14 || cardNo.length() >= 20) {
                            lepay_tv_cardNo_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                                    "tip_input_card_number_valid"));
                            lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
                        } else {
                            lepay_tv_cardNo_hint.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            }
        });
        lepay_et_username.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (!hasFirstPay)
                    modifyChanged = true;
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_username_hint.setText(ResourceUtil.getStringResource(context, "tip_input_name"));
                    lepay_tv_username_hint.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_username_hint.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });
        lepay_et_idcard.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (!hasFirstPay)
                    modifyChanged = true;
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_idcard_hint.setText(ResourceUtil.getStringResource(context, "tip_input_id"));
                    lepay_tv_idcard_hint.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_idcard_hint.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });


        lepay_et_mobile.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_mobile_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_phone_number1"));
                    lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
                } else if (text.length() >= 11) {
                    lepay_tv_mobile_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_phone_number"));
                    lepay_tv_mobile_hint.setVisibility(StringUtil.hasMobile(text) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    lepay_tv_mobile_hint.setVisibility(View.INVISIBLE);
                }
                if (!hasFirstPay)
                    modifyChanged = true;

            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });
        lepay_et_exp.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_exp_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_exp_date"));
                    lepay_tv_exp_hint.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // Expects month/year separated by a slash. With fewer than two parts, or a
                        // part that is not an integer (the exception is swallowed), the hint keeps
                        // whatever state it had.
                        String[] ss = text.split("/");
                        if (ss.length >= 2) { // 月为1-12
                            int month = Integer.valueOf(ss[0]);
                            int year = Integer.valueOf(ss[1]);
                            // When the year equals StringUtil.getSuffixYear(), only the month is
                            // compared with StringUtil.getSuffixMonth(): if that month is 6, an
                            // entered month of 5 shows the hint and 6 hides it. Other years must
                            // not be earlier than the current one and need a month from 1 to 12.
                            if (year == StringUtil.getSuffixYear()) {
                                if (month < StringUtil.getSuffixMonth() || year < StringUtil.getSuffixYear()) {
                                    lepay_tv_exp_hint.setText(ResourceUtil.getStringResource(
                                            OldCreditCardPayActivity.this, "tip_input_month_year"));
                                    lepay_tv_exp_hint.setVisibility(View.VISIBLE);
                                } else {
                                    lepay_tv_exp_hint.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (month > 12 || month <= 0 || year < StringUtil.getSuffixYear()) {
                                    lepay_tv_exp_hint.setText(ResourceUtil.getStringResource(
                                            OldCreditCardPayActivity.this, "tip_input_month_year"));
                                    lepay_tv_exp_hint.setVisibility(View.VISIBLE);
                                } else {
                                    lepay_tv_exp_hint.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }
                if (!hasFirstPay)
                    modifyChanged = true;
            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });
        lepay_et_cvv2.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (!hasFirstPay)
                    modifyChanged = true;
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_cvv2_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_safecode"));
                    lepay_tv_cvv2_hint.setVisibility(View.VISIBLE);
                } else {
                    lepay_tv_cvv2_hint.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });
        lepay_et_checkcode.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                // Editing the SMS code only toggles its hint and never marks modifyChanged, so
                // typing the received code does not force another code request.
                if (TextUtils.isEmpty(text) || "".equals(text.trim())) {
                    lepay_tv_checkcode_hint.setText(ResourceUtil.getStringResource(OldCreditCardPayActivity.this,
                            "tip_input_validate_code"));
                    lepay_tv_checkcode_hint.setVisibility(View.VISIBLE);

                } else {
                    lepay_tv_checkcode_hint.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFocusChange(boolean hasFocus) {


            }
        });

    }

    /**
     * Requests the supported-bank list with the argument "1" as a string; the result only feeds
     * the card-number question dialog.
     */
    void getSupportBanklist() {
        payHelper.getSupportBanklist(1 + "", new TaskListener<List<CardPayHelper.BankInfo>>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<List<CardPayHelper.BankInfo>> result) {
                if (result.isOk()) {
                    bankInfos = result.getResult();
                }
            }
        });
    }


    /**
     * The box starts checked, so the payment protocol counts as accepted unless the user unticks
     * it; an empty price shows as blank text.
     */
    private void initText() {
        lepay_et_cardNo.showType = true;
        lepay_et_mobile.showType = true;
        lepay_et_exp.showType = true;
        lepay_et_exp.showExpType = true;
        lepay_et_mobile.showMobileType = true;
        lepay_pay_ok.setText(getString(ResourceUtil.getStringResource(this, "lepay_pay_ok")));
        lepay_rb_select.setChecked(true);
        String money = mTradeInfo.getPrice();
        lepay_cashier_moeny.setText(TextUtils.isEmpty(money) ? "" : money);
        mActionBar.setTitle(getString(ResourceUtil.getStringResource(context, "lepay_leshi_creditcardpay")));

    }

    /**
     * Single click handler for every registered view, matched against each view's id. The
     * bank-logo icon beside the card number is registered but deliberately does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == lepay_iv_cardNo_clean.getId()) {
            // 卡号图标点击不做处理
        } else if (id == lepay_iv_cardno_question.getId()) {
            // Opens the supported-banks dialog with whatever bankInfos holds at that moment,
            // including an empty list.
            if (bankInfos.size() >= 0)
                payHelper.createSupportBanks(ResourceUtil.getStringResource(context,
                        "lepay_creditCards_layer_bank"), bankInfos);
        } else if (id == lepay_iv_exp_question.getId()) {
            layerHint(ResourceUtil.getDrawableResource(context, "lepay_icon_exp_hint"),
                    ResourceUtil.getStringResource(context, "lepay_creditCards_layer_exptitle"));
        } else if (id == lepay_iv_cvv2_question.getId()) {
            layerHint(ResourceUtil.getDrawableResource(context, "lepay_icon_cvv2_hint"),
                    ResourceUtil.getStringResource(context, "lepay_creditCards_layer_cvv2title"));
        } else if (id == lepay_iv_mobile_clean.getId()) {
            lepay_et_mobile.setText("");
        } else if (id == lepay_iv_checkcode_clean.getId()) {
            lepay_et_checkcode.setText("");
        } else if (id == lepay_bt_checkcode.getId()) {
            // Records a tracking event with the button's current label before requesting a code;
            // the button is not clickable during the countdown, so repeated taps are not counted
            // then.
            LePayAgnesManger.getInstance().addClick_version_pay("3.0", "2", lepay_bt_checkcode.getText().toString(),
                    null, null);


            getVerifyCode();
        } else if (id == lepay_pay_ok.getId()) {
            // Validation, the changed-form rule and the start of payment all happen in verifyText.
            verifyText();

        } else if (id == lepay_tv_pay_protocol.getId()) {
            // The protocol page opens in ProtocolActivity, which receives its address in the
            // key_url extra.
            Intent intent = new Intent(this, ProtocolActivity.class);
            intent.putExtra("key_url", "http://minisite.example/zt2016/5020/zt1003282241/index.shtml");
            startActivity(intent);
        } else if (id == lepay_iv_idcard_clean.getId()) {
            lepay_et_idcard.setText("");
        } else if (id == lepay_iv_username_clean.getId()) {
            lepay_et_username.setText("");
        }
    }

    /**
     * Drives the SMS-code button while a code is pending: each tick shows the whole seconds left
     * and keeps the button gray and unclickable, and onFinish restores the label, background and
     * clickability.
     */
    private class MessageCountTimer extends CountDownTimer {

        public MessageCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            lepay_bt_checkcode.setClickable(true);
            lepay_bt_checkcode.setText(ResourceUtil.getStringResource(context, "lepay_creditCards_getcheckcode"));
            lepay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_count_sms"));

        }

        @Override
        public void onTick(long millisUntilFinished) {

            lepay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context,
                    "lepay_count_sms_gray"));

            // Integer division truncates, so 59,999 ms left shows 59 and the last tick before
            // finishing shows 0 or 1 depending on timer scheduling.
            lepay_bt_checkcode.setText(millisUntilFinished / 1000
                    + getResources().getString(ResourceUtil.getStringResource(OldCreditCardPayActivity.this, "tip_seconds_later")));
            lepay_bt_checkcode.setClickable(false);

        }
    }

    /**
     * Held so onDestroy can cancel the countdown; startTimer replaces it with each successful code
     * request.
     */
    private MessageCountTimer mMessageTimer;

    /**
     * 60,000 ms total at 1,000 ms steps, which gives roughly 60 one-second updates of the button
     * text.
     */
    void startTimer() {
        mMessageTimer = new MessageCountTimer(60000, 1000);
        mMessageTimer.start();
    }

    /**
     * Both arguments are resource ids: a drawable for the illustration and a string for the title,
     * as used by the expiry and CVV2 help icons.
     */
    void layerHint(int icon, int msg) {
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
        builder.setIconRes(icon);
        builder.setTitle(msg);

        builder.create().show();
    }

    void cardlayerHint(int msg) {
        View view = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_creditcard_list"), null);
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
        builder.setTitle(msg);
        builder.setContentView(view);

        builder.create().show();
    }

    /**
     * Switches the screen between busy and idle, but only while the main form is visible. Busy
     * (true) disables the pay button, shows the overlay layer to cover the form, shows the
     * progress bar and switches to the waiting label; idle (false) reverses each of these. Every
     * failure path in the payment chain calls it with false so the user can retry.
     */
    void visablePanel(boolean vis) {
        LOG.logI("visablePanel＝" + vis);
        if (lepay_ll_parent.getVisibility() == View.VISIBLE) {
            if (!vis) {
                lepay_pay_ok.setClickable(true);
                lepay_payload_layer.setVisibility(View.GONE);
                lepay_payload_layer.setFocusable(false);
                lepay_pay_ok.setText(ResourceUtil.getStringResource(context, "lepay_pay_ok"));
                progress.setVisibility(View.GONE);
            } else {
                lepay_pay_ok.setClickable(false);
                lepay_payload_layer.setVisibility(View.VISIBLE);
                lepay_payload_layer.setFocusable(true);
                lepay_pay_ok.setText(ResourceUtil.getStringResource(context, "lepay_pay_wait"));
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /***
     * 支付状态
     */
    void showPayingMode() {
        visablePanel(true);
    }


    /**
     * The null checks matter because onCreate can return before setup when the extras are missing.
     * Cancelling the countdown stops onTick from updating the button after the activity is gone,
     * and the closing tracking event is sent only when the trade carries a user id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageTimer != null)
            mMessageTimer.cancel();
        String user_id = mTradeInfo == null ? null : mTradeInfo.getUserId();
        if (!TextUtils.isEmpty(user_id)) {
            LePayAgnesManger.getInstance().addClick_version("3.0", "6", "返回", null);
        }
    }

    /**
     * contextKey comes from BaseActivity and is also what showPayStatus receives when a failure is
     * reported.
     */
    void initCardPayHelper() {
        payHelper = new CardPayHelper(context, contextKey);
    }


    /**
     * The field check runs before the code and agreement check, and && stops at the first failure,
     * so only one problem is reported per tap. The tracking event is recorded before the
     * changed-form rule, so it is counted even when payment is then refused.
     */
    void verifyText() {

        if (commonVerfiy() && protocalVerify()) {
            LePayAgnesManger.getInstance().addClick_version_pay("3.0", "1", lepay_pay_ok.getText().toString(),
                    paymodes.getPay_type(), paymodes.getName());
            // The first attempt pays directly. Later attempts pay only if no field has changed
            // since the last code request: a user who fails once and then edits the mobile number
            // gets a toast until the code button is pressed again, because startCheckCode clears
            // modifyChanged.
            if (hasFirstPay) {
                hasFirstPay = false;
                showPayingMode();
                pay();
            } else {
                if (modifyChanged) {
                    ToastUtils.makeText(context, "银行卡信息已更改，请重新获取验证码");
                } else {
                    showPayingMode();
                    pay();
                }
            }
        }
    }

    /**
     * Checks the SMS code and the agreement box. A blank code shows the code hint; an unticked box
     * shows a toast asking the user to read the payment protocol.
     */
    boolean protocalVerify() {
        String checkcode = lepay_et_checkcode.getText().toString();
        if (TextUtils.isEmpty(checkcode) || "".equals(checkcode.trim())) {
            lepay_tv_checkcode_hint.setText(ResourceUtil.getStringResource(this, "tip_input_validate_code"));
            lepay_tv_checkcode_hint.setVisibility(View.VISIBLE);
            return false;
        }
        if (!lepay_rb_select.isChecked()) {
            ToastUtils.makeText(context, "请阅读支付协议");
            return false;
        }
        return true;
    }

    /**
     * Checks, in order, card number, name, ID number, expiry, CVV2 and mobile number, and shows
     * only the first missing field's hint. Apart from the mobile number, fields are checked only
     * for being non-blank; card length and expiry range are left to the listeners.
     */
    boolean commonVerfiy() {
        String exp = lepay_et_exp.getText().toString();
        String cvv = lepay_et_cvv2.getText().toString();
        String mobile = lepay_et_mobile.getText().toString();
        String cardNo = lepay_et_cardNo.getText().toString();
        String username = lepay_et_username.getText().toString();
        String idcard = lepay_et_idcard.getText().toString();
        if (TextUtils.isEmpty(cardNo) || "".equals(cardNo.trim())) {
            lepay_tv_cardNo_hint.setText(ResourceUtil.getStringResource(this, "tip_input_card_number"));
            lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(username) || "".equals(username.trim())) {
            lepay_tv_username_hint.setText(ResourceUtil.getStringResource(this, "tip_input_name"));
            lepay_tv_username_hint.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(idcard) || "".equals(idcard.trim())) {
            lepay_tv_idcard_hint.setText(ResourceUtil.getStringResource(this, "tip_input_id"));
            lepay_tv_idcard_hint.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(exp) || "".equals(exp.trim())) {
            lepay_tv_exp_hint.setText(ResourceUtil.getStringResource(this, "tip_input_exp_date"));
            lepay_tv_exp_hint.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(cvv) || "".equals(cvv.trim())) {
            lepay_tv_cvv2_hint.setText(ResourceUtil.getStringResource(this, "tip_input_safecode"));
            lepay_tv_cvv2_hint.setVisibility(View.VISIBLE);
            return false;
        }

        if (TextUtils.isEmpty(mobile) || "".equals(mobile.trim())) {
            lepay_tv_mobile_hint.setText(ResourceUtil.getStringResource(this, "tip_input_phone_number1"));
            lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
            return false;
        }
        // Spaces are removed before the final test, so a number typed with spaces between digit
        // groups passes if it is exactly 11 characters once they are gone and StringUtil.hasMobile
        // accepts it.
        mobile = mobile.trim().replaceAll(" ", "");
        if (mobile.length() != 11 || !StringUtil.hasMobile(mobile)) {
            lepay_tv_mobile_hint.setText(ResourceUtil.getStringResource(this, "tip_input_phone_number"));
            lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Called from the card-lookup callback while the progress dialog is showing; each branch,
     * including the request's own callback, dismisses that dialog. Bank name and code come from
     * the card lookup, and the change flag sends "1" when the form changed since the last request,
     * otherwise "0".
     */
    void startCheckCode() {
        if (commonVerfiy()) {
            PayCard payCard = createVerifyParams();
            payCard.setBankname(bankname);
            payCard.setBankcode(bankcode);
            payCard.setChange(modifyChanged ? "1" : "0");
            LOG.logI("getVerifyCode: " + payCard.toString());
            payHelper.checkCode(payCard, new TaskListener<String>() {
                @Override
                public void onPreExcuete() {
                }

                @Override
                public void onFinish(TaskResult<String> result) {
                    mProgressDialog.dismiss();
                    if (result.isOk()) {
                        // The returned sendby value is kept for pay, which passes it back when the
                        // entered code is checked.
                        sendby = result.getResult();
                        startTimer();
                    } else {
                        ToastUtils.makeText(context, result.getDesc());
                    }
                }
            });
            // Cleared as soon as the request is sent, not in its callback, so a failed request
            // also lets the next payment go ahead without further edits.
            modifyChanged = false;
        } else {
            mProgressDialog.dismiss();
        }

    }


    /**
     * First step of the payment chain: checks the entered code with the order number, merchant
     * business id, the mobile number without spaces and the sendby from the last code request. On
     * success it continues to validPayOk with the channel id for type "31"; on failure it shows
     * the reason and returns the screen to idle.
     */
    void pay() {


        final String verifyCode = lepay_et_checkcode.getText().toString();
        final String lepay_order_no = mTradeInfo.getLepay_order_no();
        final String merchant_business_id = mTradeInfo.getMerchant_business_id();
        String mobile = lepay_et_mobile.getText().toString();

        mobile = mobile.replaceAll(" ", "");

        payHelper.queryVerifyCode(lepay_order_no, merchant_business_id, mobile, verifyCode, sendby,
                new TaskListener<Void>() {
                    @Override
                    public void onPreExcuete() {
                    }

                    @Override
                    public void onFinish(TaskResult<Void> result) {
                        if (result.isOk()) {
                            String channel_id = paymodes.getChannel_id("31");
                            validPayOk(channel_id, lepay_order_no, merchant_business_id, verifyCode, sendby);
                        } else {
                            ToastUtils.makeText(context, result.getDesc());
                            visablePanel(false);
                        }
                    }
                });
        // These resets run right after the request is sent, before any callback, so each payment
        // attempt can report at most one order-state failure and gets a fresh polling budget.
        hasToast = true;
        runCount = 0;
    }

    /**
     * Created on the main thread with the activity, so the delayed order-state queries posted to
     * it run on the main thread; it is used only for those delays.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Submits the payment for the checked code. On success the response's lepay_payment_no and
     * merchant_business_id, not the values passed in, are used for the order-state query; on
     * failure the screen returns to idle and showPayStatus reports a failure state with the
     * server's description.
     */
    void validPayOk(String channel_id, final String lepay_order_no, final String merchant_business_id, String verifyCode,
                    String sendby) {
        payHelper.pay(channel_id, lepay_order_no, merchant_business_id, verifyCode, null, "01",
                new TaskListener<JSONObject>() {
                    @Override
                    public void onPreExcuete() {
                    }

                    @Override
                    public void onFinish(TaskResult<JSONObject> result) {
                        if (result.isOk()) {
                            JSONObject jsonObject = result.getResult();
                            final String lepay_payment_no = jsonObject.optString("lepay_payment_no");
                            final String merchant_business_id = jsonObject.optString("merchant_business_id");
                            validOrderState(lepay_payment_no, merchant_business_id, lepay_payment_no);
                        } else {
                            visablePanel(false);
                            payHelper.showPayStatus(contextKey,
                                    ELePayState.FAILT, result.getDesc());

                        }
                    }
                });

    }

    /**
     * Number of delayed order-state queries already made for the current attempt; pay resets it to
     * 0.
     */
    int runCount = 0;

    /**
     * Success sets RESULT_OK and closes the screen. Failure with errorcode 2005 schedules another
     * query through getOrderStateTimerTask; any other errorcode, or none, returns to idle and
     * reports failure only if hasToast is still set, then clears it so repeated failures are not
     * reported twice.
     */
    void validOrderState(final String lepay_order_no, final String merchant_business_id,
                         final String lepay_payment_no) {
        payHelper.queryOrderState(lepay_order_no, merchant_business_id, null, new TaskListener<Bundle>() {

            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<Bundle> result) {
                if (result.isOk()) {
                    visablePanel(false);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Bundle resultData = result.getResult();
                    if (resultData.containsKey(com.letv.lepaysdk.model.Result.ResultConstant.errorcode)) {
                        int errorcode = resultData.getInt(com.letv.lepaysdk.model.Result.ResultConstant.errorcode);
                        if (errorcode == 2005) {
                            getOrderStateTimerTask(lepay_order_no, merchant_business_id, lepay_payment_no);
                        } else {
                            if (hasToast) {
                                payHelper.showPayStatus(contextKey, ELePayState.FAILT,
                                        result.getDesc());
                            }
                            visablePanel(false);
                            hasToast = false;
                        }
                    } else {
                        if (hasToast) {
                            payHelper.showPayStatus(contextKey, ELePayState.FAILT,
                                    result.getDesc());
                        }
                        visablePanel(false);
                        hasToast = false;
                    }
                }
            }
        });

    }

    /**
     * Allows one failure report from the order-state query per payment attempt; cleared after
     * reporting and set again by pay.
     */
    boolean hasToast = true;

    /**
     * Builds the request for an SMS code from the form and the trade. Card and phone numbers lose
     * their spaces, the expiry drops its slash so MM/YY becomes MMYY, the channel id is the one
     * for type "31", and the ID type is always "01". The caller adds bank name, bank code and the
     * change flag.
     */
    PayCard createVerifyParams() {
        String lepay_order_no = mTradeInfo.getLepay_order_no();
        String merchant_business_id = mTradeInfo.getMerchant_business_id();
        String verifyCode = lepay_et_checkcode.getText().toString();
        String owner = lepay_et_username.getText().toString();
        String idcard = lepay_et_idcard.getText().toString();
        String valiDate = lepay_et_exp.getText().toString();
        PayCard payCard = new PayCard();
        payCard.setLepay_order_no(lepay_order_no);
        payCard.setMerchant_business_id(merchant_business_id);
        payCard.setCardno(lepay_et_cardNo.getText().toString().replaceAll(" ", ""));
        payCard.setPhone(lepay_et_mobile.getText().toString().replaceAll(" ", ""));
        payCard.setVerifycode(verifyCode);
        payCard.setCvv2(lepay_et_cvv2.getText().toString());
        payCard.setValiddate(valiDate.trim().replace("/", ""));
        payCard.setChannel_id(paymodes.getChannel_id("31"));
        payCard.setOwner(owner);
        payCard.setIdcard(idcard);
        payCard.setIdcardtype("01");
        return payCard;
    }

    /**
     * 获取订单状态
     *
     * @param lepay_order_no
     * @param merchant_business_id
     * @param lepayPaymentNo
     */
    void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo) {
        // Each call posts one query 3,000 ms later. The counter goes up after each query, and a
        // run that finds it above 10 returns to idle instead: with runCount reset to 0, runs at
        // counts 0 through 10 make 11 delayed queries, and the next one stops.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (runCount > 10) {
                    visablePanel(false);
                    handler.removeCallbacks(this);
                    return;
                }
                validOrderState(lepay_order_no, merchant_business_id, lepayPaymentNo);
                runCount++;
            }
        };
        handler.postDelayed(run, 3000);
    }

    /**
     * Starts the code flow by looking up the card; the progress dialog shown here stays up until
     * startCheckCode or the failure branch dismisses it. A blank card number shows the hint and
     * sends nothing.
     */
    private void getVerifyCode() {
        String cardNo = lepay_et_cardNo.getText().toString();

        if (TextUtils.isEmpty(cardNo) || "".equals(cardNo.trim())) {
            lepay_tv_cardNo_hint.setText(ResourceUtil.getStringResource(this, "tip_input_card_number"));
            lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
            return;
        }
        String merchant_business_id = mTradeInfo.getMerchant_business_id();
        cardNo = cardNo.replaceAll(" ", "");
        mProgressDialog.show();
        payHelper.getCardInfo(merchant_business_id, cardNo, new TaskListener<JSONObject>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<JSONObject> result) {
                if (result.isOk()) {
                    JSONObject jsonObject = result.getResult();
                    // optString yields an empty string for a missing key, so bankname and bankcode
                    // are empty rather than null when the lookup omits them.
                    bankcode = jsonObject.optString("bankcode");
                    bankname = jsonObject.optString("bankname");
                    logosmall = jsonObject.optString("logosmall");
                    if (!TextUtils.isEmpty(logosmall)) {
                        // The same icon that is hidden on every card-number edit shows the bank's
                        // logo, loaded at 64 by 40 through BitmapUtils on a background thread.
                        lepay_iv_cardNo_clean.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmap(mNetworkManager, context, logosmall, 64, 40,
                                        lepay_iv_cardNo_clean);
                            }
                        });
                    } else {
                        lepay_iv_cardNo_clean.setVisibility(View.GONE);
                    }
                    // The SMS code is requested only after a successful card lookup, so its
                    // request always carries the latest bank name and code.
                    startCheckCode();
                } else {
                    mProgressDialog.dismiss();
                    lepay_iv_cardNo_clean.setVisibility(View.GONE);
                    ToastUtils.makeText(context, result.getDesc());
                }
            }
        });

    }


    /**
     * Records a start event each time the screen comes to the front; onPause records the matching
     * end event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LePayAgnesManger.getInstance().addAc("3.0", EventType.acStart);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LePayAgnesManger.getInstance().addAc("3.0", EventType.acEnd);
    }

    /**
     * Intent extra key for a card number to prefill; when present, initView fills the field and
     * hides the card-number row.
     */
    public static final String PARAM_CARDNO = "PARAM_CARDNO";
    public static final String PARAM_SCAN_RESULT = "PARAM_SCAN_RESULT";


}
