/*
 * Shows an Alipay Huabei installment payment screen: it parses installment options from the
 * pay-mode data into a list, builds one selectable row per option, and charges the chosen option
 * through Alipay. onActivityCreated fixes the order: parse options, build rows (preselecting the
 * first), create the pay objects, fill texts, then register the Alipay callback and listeners. The
 * selected row index is kept as the tag of the confirm button, which both the row clicks and the
 * confirm click read. Confirming runs a network request for an order string, hands the decoded
 * string to AliPay, and the AliPay callback reports success or failure through CardPayHelper.
 */
package com.letv.lepaysdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.HBZfInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.tracker2.enums.EventType;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CNhbzfFragment extends BaseFragment{

    private AliPay mAliPay;
    private ProgressBar progressBar;
    private LinearLayout lepay_hbfq_list;
    private TextView lepay_cashier_moeny;
    /**
     * Confirm button; its tag holds the Integer index of the selected option in hbZfInfos, set by
     * createViews and row clicks and read by initText and the click handler.
     */
    private TextView lepay_cashier_next;
    private LePayActionBar mActionBar;
    private CardPayHelper cardPayHelper;
    /**
     * Fee line below the amount, hidden whenever the chosen option's rateAccount parses to zero.
     */
    private TextView lepay_tv_sxf;
    private RelativeLayout rl_leypay_ok;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Options parsed by checkData; list positions match the Integer tags given to the row views,
     * so an index from a tag reads the same option here.
     */
    private List<HBZfInfo> hbZfInfos;
    @Override
    public int getLayoutResourceId() {
        // The layout is looked up by name through ResourceUtil, so the resource name must exist in
        // the host app's resources.
        return ResourceUtil.getLayoutResource(getActivity(), "lepay_fragment_hbzf");
    }


    @Override
    public void initView() {
        super.initView();
        // Views are resolved by resource name at runtime; a missing name gives an id that
        // findViewById cannot match.
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
        mActionBar.setLeftButtonVisable(View.VISIBLE);
        lepay_hbfq_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_hbfq_list"));
        lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny"));
        lepay_cashier_next = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_pay_ok"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "progress"));
        rl_leypay_ok = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "rl_leypay_ok"));
        lepay_tv_sxf = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_sxf"));

    }

    void checkData() {
        // Must run before createViews and initText, which both index into hbZfInfos.
        hbZfInfos = HBZfInfo.fromJsonObject(paymodes.getData());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: createViews sets the confirm tag that initText reads, and initPayType
        // creates mAliPay before payCallBacks attaches to it.
        checkData();
        createViews();
        initPayType();
        initText();
        payCallBacks();
        setlistener();
    }

    @Override
    public void reInitSkin() {
        super.reInitSkin();
    }

    void initText() {
        mActionBar.setTitle(getString(ResourceUtil.getStringResource(context, "lepay_hb_payment_title")));
        lepay_cashier_next.setText(ResourceUtil.getStringResource(context, "lepay_activity_btn_next"));
        // The tag is only set when at least one row exists, so with no options the amount and fee
        // lines are left untouched.
        Object obj = lepay_cashier_next.getTag();
        if (obj != null) {
            // The tag is an Integer, so it is turned into a string and parsed back into an index.
            int button_index = Integer.valueOf(String.valueOf(obj));
            HBZfInfo data = hbZfInfos.get(button_index);
            mTradeInfo.getPrice();
            String sum = data.getSum();
            // An empty sum is shown as "0".
            lepay_cashier_moeny.setText(TextUtils.isEmpty(sum) ? "0" : sum);

            if (Float.valueOf(data.getRateAccount()) == 0) {
                lepay_tv_sxf.setVisibility(View.GONE);
            } else {
                lepay_tv_sxf.setVisibility(View.VISIBLE);
                // The ".00" pattern always prints two decimals and needs no integer digit, so 0.5
                // comes out as ".50".
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                // The fee shown is rateAccount times the installment count; for example
                // rateAccount "2.5" and num "6" give 15.0, formatted as "15.00".
                lepay_tv_sxf.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_description"), decimalFormat.format(Double.valueOf(data.getRateAccount()) * Integer.valueOf(data.getNum()))));
            }
        }
    }

    private void setlistener() {
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends the payment as CANCEL with a "user cancelled" message before closing
                // the host activity.
                LePay.getInstance(getActivity()).finishPay(contextKey, ELePayState.CANCEL, "用户取消");
                getActivity().finish();
            }
        });

        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        lepay_cashier_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means no option was chosen, which leads to a "please choose a payment
                // type" toast.
                Object obj = v.getTag();
                if (obj == null) {
                    Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
                } else {
                    // Row clicks and createViews store an Integer, so the cast matches what was
                    // written.
                    int button_index = (Integer) obj;
                    HBZfInfo data = hbZfInfos.get(button_index);
                    String lepay_order_no = mTradeInfo.getLepay_order_no();
                    String merchant_business_id = mTradeInfo.getMerchant_business_id();
                    String hbnums = data.getNum();
                    String seller_percent = data.getSeller_percent();
                    // The order number and merchant business id both come from mTradeInfo; if
                    // either is empty a "parameters empty" toast is shown and no request is sent.
                    if (TextUtils.isEmpty(lepay_order_no) || TextUtils.isEmpty(merchant_business_id)) {
                        ToastUtils.makeText(context, "参数为空");
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        // Logs the click with the button text and installment count before the
                        // request starts.
                        LePayAgnesManger.getInstance().addClick_version_4("4.1", "1", lepay_cashier_next.getText().toString(), data.getNum());
                        alipayWxPay(lepay_order_no, merchant_business_id, hbnums, seller_percent);
                    }
                }
            }
        });

        findViewById(ResourceUtil.getIdResource(context, "tv_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ProtocolActivity with a title and the page address in the "key_url" extra,
                // to show the Huabei payment agreement.
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("title", "花呗支付协议");
                intent.putExtra("key_url", "https://ds.alipay.com/fd-iiiblm8p/m-index.html");
                startActivity(intent);
            }
        });
    }

    private void createViews() {
        // One row is inflated per option; size is also captured by each row's click handler to
        // loop over all rows.
        int size = hbZfInfos.size();
        for (int i = 0; i < size; i++) {
            final HBZfInfo data = hbZfInfos.get(i);
            View item_hbfq_view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_fragment_hbzf_item"), lepay_hbfq_list, false);
            TextView lepay_hbfq_count = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_hbfq_count"));
            TextView lepay_tv_hbfq_price = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_price"));
            TextView lepay_tv_hbfq_num = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_num"));
            TextView lepay_tv_hbfq_total = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_total"));
            TextView tv_tip_money = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "tv_tip_money"));
            TextView lepay_tv_hbfq_decription = (TextView) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_decription"));
            CheckBox lepay_cb_hbfq = (CheckBox) item_hbfq_view.findViewById(ResourceUtil.getIdResource(context, "lepay_cb_hbfq"));

            lepay_cb_hbfq.setChecked(false);
            // Starts loading the skin's checked-box image with no target view.
            setCheckBoxBG(skinMaps.get("checkedBoxImg"), null);//刷新
            // The row view gets the Integer index as its tag, while the checkbox gets a Boolean
            // tag, so findViewWithTag(i) in the click handler matches the row, not the checkbox.
            item_hbfq_view.setTag(i);
            lepay_cb_hbfq.setTag(false);
            item_hbfq_view.setVisibility(View.VISIBLE);
            item_hbfq_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int button_index = (Integer) v.getTag();
                    lepay_cashier_next.setTag(button_index);
                    // Walks every row by its Integer tag, checking the clicked one with the skin
                    // image and resetting the others to the unchecked drawable, so only one row is
                    // shown as checked.
                    for (int i = 0; i < size; i++) {
                        CheckBox lepay_checkbox_item = (CheckBox) lepay_hbfq_list.findViewWithTag(i).findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_cb_hbfq"));
                        if (i == button_index) {
                            lepay_checkbox_item.setChecked(true);
                            setCheckBoxBG(skinMaps.get("checkedBoxImg"), lepay_checkbox_item);
                        } else {
                            lepay_checkbox_item.setChecked(false);
                            lepay_checkbox_item.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
                        }
                    }
                    // After a row click, the amount and fee lines repeat the logic in initText for
                    // the clicked option.
                    lepay_cashier_moeny.setText(data.getSum());

                    if (Float.valueOf(data.getRateAccount()) == 0) {
                        lepay_tv_sxf.setVisibility(View.GONE);
                    } else {
                        lepay_tv_sxf.setVisibility(View.VISIBLE);
                        DecimalFormat decimalFormat = new DecimalFormat(".00");
                        lepay_tv_sxf.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_description"), decimalFormat.format(Double.valueOf(data.getRateAccount()) * Integer.valueOf(data.getNum()))));
                    }
                }
            });

            // Count fields are only filled when num is non-empty.
            if (!TextUtils.isEmpty(data.getNum())) {
                lepay_hbfq_count.setText(data.getNum());
                lepay_tv_hbfq_num.setText(data.getNum());
            }
            lepay_tv_hbfq_price.setText(data.getAccount());

            // The tip line is hidden when the option has no description.
            if (TextUtils.isEmpty(data.getDesc())) {
                tv_tip_money.setVisibility(View.GONE);
            } else {
                tv_tip_money.setText(data.getDesc());
            }
            lepay_tv_hbfq_total.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_total"), TextUtils.isEmpty(data.getSum()) ? "0" : data.getSum()));

            // The rate description appears only for options with a non-zero rateAccount.
            if (Float.valueOf(data.getRateAccount()) != 0) {
                lepay_tv_hbfq_decription.setText(getString(ResourceUtil.getStringResource(context, "lepay_hbfq_description"), TextUtils.isEmpty(data.getRateAccount()) ? "0" : data.getRateAccount()));
            } else {
                lepay_tv_hbfq_decription.setVisibility(View.GONE);
            }
            lepay_hbfq_list.addView(item_hbfq_view);
        }
        // The first row is preselected and its index stored on the confirm button, so confirming
        // works without a tap.
        if (lepay_hbfq_list.getChildCount() > 0) {
            CheckBox lepay_checkbox_item = (CheckBox) lepay_hbfq_list.getChildAt(0).findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_cb_hbfq"));
            lepay_checkbox_item.setChecked(true);
            setCheckBoxBG(skinMaps.get("checkedBoxImg"), lepay_checkbox_item);
            lepay_cashier_next.setTag(0);
        }
        lepay_hbfq_list.invalidate();
    }

    /**
     * Loads the skin image at 20x20 into the given view, using a task handed to ThreadUtil.exec.
     */
    void setCheckBoxBG(final String img, final View checkBox) {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run()
            {

                BitmapUtils.loadBitmapTB(mNetworkManager, context, img, 20, 20, checkBox);
            }
        });
    }
    
    private void initPayType() {
        mAliPay = new AliPay();
        // CardPayHelper gets contextKey so showPayStatus can report against the same payment
        // context.
        cardPayHelper = new CardPayHelper(context, contextKey);
    }

    private void alipayWxPay(final String lepay_order_no, final String merchant_business_id, final String num, final String seller_percent) {
        // didCommand performs the network call, then didCommandFinishInvokeMainThread reads the
        // Message it left in the msg field.
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                // arg1 0 is the success path: an object carries the order data, and a missing
                // object means the error text is in the Bundle.
                if (msg.arg1 == 0) {
                    Object object = msg.obj;
                    if (object == null) {
                        String errMsg = msg.getData().getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errMsg);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        JSONObject data = (JSONObject) msg.obj;
                        // The "content" field is URL-decoded before AliPay receives it as the
                        // order string.
                        String content = URLDecoder.decode(data.optString("content"));
                        // The progress bar stays visible here and is hidden when the AliPay
                        // callback runs.
                        mAliPay.pay(getActivity(), content);

                    }
                } else if (msg.arg1 == 1) {
                    progressBar.setVisibility(View.GONE);
                    String errMsg = msg.getData().getString(Result.ResultConstant.errormsg);
                    ToastUtils.makeText(context, errMsg);
                } else {
                    // Any other arg1, including -1 from a failed request, shows a generic "network
                    // error" toast.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.makeText(context, "网络异常");
                }
            }

            @Override
            public void didCommand() {
                try {
                    // On success the returned Message replaces the initial one, with its own arg1,
                    // obj and data.
                    msg = mNetworkManager.createHbzfPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, num, seller_percent);
                } catch (LePaySDKException e) {
                    // When the call throws, msg is still the Message created with the task, so -1
                    // and the error text are written into it for the result step.
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
            }
        });
    }

    private void payCallBacks() {
        mAliPay.setAliPayCallback(new AliPayCallback() {
            @Override
            public void aliPayCalledBack(String resultText) {
                LOG.logI("支付宝" + resultText);
                // Re-enables the confirm button and hides progress whatever the result.
                lepay_cashier_next.setClickable(true);
                progressBar.setVisibility(View.GONE);
                AliPayResult captures = new AliPayResult(getActivity(), resultText);
                String resultStatus = captures.getStaus();
                // Status "9000" reports OK with the trade price; "4000" shows a toast asking the
                // user to install the Alipay wallet; any other status reports FAILT with the
                // result text.
                if (TextUtils.equals(resultStatus, "9000")) {
                    cardPayHelper.showPayStatus(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");
                } else {
                    String message = captures.getResult();
                    cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, message);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.logD("onResume()");
        // Marks the start of screen time for analytics, paired with the end event sent in onPause.
        LePayAgnesManger.getInstance().addAc("4.0", EventType.acStart);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.logD("onPause()");
        LePayAgnesManger.getInstance().addAc("4.0", EventType.acEnd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The return-click event is logged only when the trade info carries a non-empty user id.
        String userId = mTradeInfo.getUserId();
        LOG.logD("onDestroy() userId: " + userId);
        if (!TextUtils.isEmpty(userId)) {
            LePayAgnesManger.getInstance().addClick_version("4.2", "6", "返回", null);
        }
    }
}
