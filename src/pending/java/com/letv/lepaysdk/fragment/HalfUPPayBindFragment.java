/*
 * Collects a bank card number for a UnionPay withholding bind inside HalfCashierAcitivity and
 * passes the server's answer to ProtocolActivity. newInstance packs the pay mode, trade info and
 * context string into the arguments. initView wires the number field and the next and cancel
 * controls. onActivityCreated creates the CardPayHelper that payForUPPayBind uses. A zero status
 * opens ProtocolActivity with request code 85; any other status shows the message in a toast. The
 * back key and the cancel button both log a click and return to the activity's main fragment.
 */
package com.letv.lepaysdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.activity.HalfCashierAcitivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.tracker2.enums.EventType;

import org.json.JSONObject;

/**
 * @Description: 银联代扣绑定卡信息填写
 */
public class HalfUPPayBindFragment extends BaseFragment {


    private EditText et_half_uppay_cardnumber;
    private TextView tv_half_uppay_cardnumber_error;
    private TextView tv_half_uppay_next;
    /**
     * The host activity, cast in onCreate. The fragment must be attached to a
     * HalfCashierAcitivity, or the cast throws.
     */
    private HalfCashierAcitivity context;
    /**
     * Replaced on each successful bind response and forwarded to ProtocolActivity.
     */
    private String lepay_payment_no;
    private TextView tv_half_uppay_cancle;
    /**
     * Null until onActivityCreated, so payForUPPayBind relies on that callback having run.
     */
    CardPayHelper payHelper;

    public static Fragment newInstance(TradeInfo tradeInfo, String lepay_context, Paymodes paymodes) {
        HalfUPPayBindFragment halfUPPayFragment = new HalfUPPayBindFragment();
        // The inputs go into the arguments Bundle so that they survive the fragment being
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymodesTAG", paymodes);
        bundle.putSerializable("TradeinfoTAG", tradeInfo);
        bundle.putString("lepay_context", lepay_context);
        halfUPPayFragment.setArguments(bundle);
        return halfUPPayFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (HalfCashierAcitivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts the "10.0" event, including returning from ProtocolActivity, while
        // onDestroy ends it once.
        LePayAgnesManger.getInstance().addAc("10.0", EventType.acStart);

        // The root view must hold focus to receive key events. Only ACTION_DOWN of BACK is
        // consumed, so its ACTION_UP and all other keys pass through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        goBackStackMain();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    public void goBackStackMain() {

        // Uses the cancel button's label as the click name, so initView must have bound
        // tv_half_uppay_cancle before this runs.
        LePayAgnesManger.getInstance().addClick_version("10.2", "4", tv_half_uppay_cancle.getText().toString(), null);

        context.backMainFragment();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCardPayHelper();
    }

    @Override
    public int getLayoutResourceId() {
        return ResourceUtil.getLayoutResource(context, "lepay_half_uppay_bind_fragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {

        ((TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar_main_title"))).setText(getString(ResourceUtil.getStringResource(getActivity(), "lepay_half_uppay_title")));

        tv_half_uppay_cardnumber_error = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_cardnumber_error"));
        et_half_uppay_cardnumber = (EditText) findViewById(ResourceUtil.getIdResource(getActivity(), "et_half_uppay_cardnumber"));
        et_half_uppay_cardnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Hides the error hint as soon as the field holds any text.
                if (!TextUtils.isEmpty(et_half_uppay_cardnumber.getText().toString())) {
                    tv_half_uppay_cardnumber_error.setVisibility(View.GONE);
                }


                // 每输入四位数字后插入空格
                if ((s.toString().length() % 5 == 4) && (count == 1)) {
                    // Example: typing a fourth digit gives "1234" (length 4, count 1), so a space
                    // is appended and the cursor moves to 5; "1234 5678" at length 9 does the
                    // same. setText fires this listener again with count equal to the new length,
                    // so there is no recursion. Deletions (count 0) and pastes (count above 1)
                    // insert no space.
                    et_half_uppay_cardnumber.setText(s.toString() + " ");
                    et_half_uppay_cardnumber.setSelection(s.toString().length() + 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_half_uppay_cardnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    tv_half_uppay_cardnumber_error.setVisibility(View.GONE);
                }else{
                    // On focus loss, the hint reappears only if the field is empty or holds
                    // nothing but spaces.
                    String replaceAll = et_half_uppay_cardnumber.getText().toString().replaceAll(" ", "");
                    if(TextUtils.isEmpty(replaceAll)){
                        tv_half_uppay_cardnumber_error.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        tv_half_uppay_next = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_next"));
        tv_half_uppay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is logged before validation, so rejected numbers are counted too.
                LePayAgnesManger.getInstance().addClick_version_pay("10.1", "6", tv_half_uppay_next.getText().toString(), null, null);

                payForUPPayBind();
            }
        });

        tv_half_uppay_cancle = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_cancle"));
        tv_half_uppay_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickCancle();
            }
        });

    }

    void initCardPayHelper() {
        // contextKey comes from BaseFragment and is passed to the helper.
        payHelper = new CardPayHelper(context, contextKey);
    }


    void payForUPPayBind() {
        String et_half_uppay_cardnumberText = et_half_uppay_cardnumber.getText().toString();
        String replace = et_half_uppay_cardnumberText.replaceAll(" ", "");

        // Example: "6222 0212 3456 7890" strips to 16 characters and is sent. A 14- or
        // 20-character entry shows the error hint instead.
        if (!TextUtils.isEmpty(replace) && replace.length() >= 15 && replace.length() <= 19) {
            String channel_id = paymodes.getChannel_id();
            String merchantWorkno = mTradeInfo.getMerchant_business_id();
            String lepay_order_no = mTradeInfo.getLepay_order_no();


            // The panel is shown before the request and hidden first thing in the callback, so it
            // clears on both outcomes.
            context.visablePanel(true);
            payHelper.createGetUPPayBindPay(channel_id, lepay_order_no, merchantWorkno, replace, new ILePayNetWorkCallback() {
                @Override
                public void callBackResult(int statusCode, int lepay_errorcode, String message, JSONObject responseData) {


                    context.visablePanel(false);
                    if (statusCode == 0) {


                        // optString returns "" for a missing field, so absent values reach
                        // ProtocolActivity as empty strings.
                        String pageNotify = responseData.optString("pagenotify");
                        String content = responseData.optString("content");

                        lepay_payment_no = responseData.optString("lepay_payment_no");
                        Intent intent = new Intent(getActivity(), ProtocolActivity.class);
                        // 页面内容
                        intent.putExtra("key_url", content);
                        // 通知地址
                        intent.putExtra("key_page_notify", pageNotify);

                        intent.putExtra("key_page_title", paymodes.getName());

                        intent.putExtra("key_lepay_payment_no", lepay_payment_no);

                        intent.putExtra("key_lepay_paytype", paymodes.getPay_type());

                        // Request code 85. onActivityResult only logs the codes it receives.
                        startActivityForResult(intent, 85);

                    } else {

                        ToastUtils.makeText(context, message);

                    }
                }
            });

        } else {
            tv_half_uppay_cardnumber_error.setVisibility(View.VISIBLE);

        }

    }

    private void onClickCancle() {


        goBackStackMain();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logD("onActivityResult resultCode: " + resultCode + " requestCode:" + requestCode);

    }


    @Override
    public void onDestroy() {
        // Ends the "10.0" event that onResume starts, before the fragment itself is torn down.
        LePayAgnesManger.getInstance().addAc("10.0", EventType.acEnd);
        super.onDestroy();
    }
}
