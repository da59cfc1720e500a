/*
 * Shows a checkout screen for PayPal, Yandex and QIWI wallet payments. onCreate parses the order
 * and the channel list from the JSON string passed to newInstance, keeping only those three pay
 * types, and initViews builds the order header and one selectable row per kept channel. The
 * continue button hands the chosen channel to channelPay, which posts the channel URL's query
 * string to its base URL and, on code 0, opens a web payment screen through goToH5. That screen's
 * result comes back through onActivityResult, whose outcomes are shown by showStatusDialog.
 * selectedPosition, yandexChoice, et_phone and totalPrice carry state between these steps.
 */
package com.letv.lepaysdk.fragment;

import static com.letv.lepaysdk.utils.ResourceUtil.getDrawableResource;
import static com.letv.lepaysdk.utils.ResourceUtil.getIdResource;
import static com.letv.lepaysdk.utils.ResourceUtil.getLayoutResource;
import static com.letv.lepaysdk.utils.ResourceUtil.getStringResource;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.letv.lepaysdk.model.Payment;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.tracker2.enums.EventType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by HKCashierAcitivity, because onCreate casts getActivity() to it and later steps
 * call that activity's own methods.
 */
public class RUCashierFragment extends BaseFragment {

    /**
     * TAG 订单任务数据
     */
    private static final String TAG_DATA = "TAG_DATA";
    /**
     * Intent extra key under which goToH5 passes the screen title to AbroadPayActivity.
     */
    public static final String titleTAG = "titleTAG";
    private static final String TAG_CONFIG = "TAG_CONFIG";
    private static final String TAG_LANG = "TAG_LANG";

    private LinearLayout ll_types;
    private LinearLayout ll_ru_continue;
    /**
     * Index into the filtered channels list of the row last clicked; -1 means none, and the
     * continue button then shows a prompt toast instead of paying.
     */
    private int selectedPosition = -1;
    /**
     * After onCreate this holds only channels whose pay type exactly equals an entry of arrays,
     * and row i in ll_types shows channels.get(i), so row positions and list indexes match.
     */
    private List<Channel> channels;
    /**
     * Created in onCreate as non-cancelable and shown while channelPay's request runs;
     * onPostExecute dismisses it.
     */
    private MProgressDialog mLoadingDialog;
    private View mainView;
    private LayoutInflater mLayoutInflater;
    private HKCashierAcitivity acitivity;
    /**
     * Amount shown on success for orders that need tax; set from the web result's "price" extra or
     * from the order-state query, then reformatted to two decimals in showStatusDialog.
     */
    private String totalPrice;
    private OrderInfo orderInfo;
    /**
     * Raw order JSON, kept so goToH5 can forward it unchanged to AbroadPayActivity.
     */
    private String data;
    private LePayConfig config;
    /**
     * Order matters: indexes 0, 1 and 2 are the type codes that initViews uses to shape each row
     * and that channelPay switches on, so reordering entries changes which branch each type takes.
     */
    private List<String> arrays = Arrays.asList(new String[]{"PAYPAL", "YANDEX", "QIWI_WALLET"});

    /**
     * Stores the raw order JSON, the serializable config and the context key in the fragment
     * arguments; the context key uses the same "lepay_context" name that goToH5 later puts on its
     * Intent.
     */
    public static RUCashierFragment newInstance(String data, LePayConfig config, String context) {
        RUCashierFragment cashierFragment = new RUCashierFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_DATA, data);
        bundle.putSerializable(TAG_CONFIG, config);
        bundle.putString("lepay_context", context);
        cashierFragment.setArguments(bundle);
        return cashierFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) { // 由bundle传输数据
            if (bundle.containsKey(TAG_CONFIG)) {
                config = (LePayConfig) bundle.getSerializable(TAG_CONFIG);
            }
            if (bundle.containsKey(TAG_DATA)) {
                data = bundle.getString(TAG_DATA);
                if (!TextUtils.isEmpty(data)) {
                    // orderInfo and channels come from the top-level "orderInfo" and "channels"
                    // fields of the JSON; initViews and showHead read orderInfo without a null
                    // check, so the data must contain an order.
                    String tag = JsonUtils.getData(data, String.class, new String[]{"orderInfo"});
                    orderInfo = OrderInfo.fromJson(tag);
                    tag = JsonUtils.getData(data, String.class, new String[]{"channels"});
                    Log.e("Ta", "tag:" + tag);
                    channels = Channel.listFromJson(tag);
                    // The filter uses List.contains, so matching is exact and case-sensitive: pay
                    // types PAYPAL, CARD, yandex, YANDEX become PAYPAL, YANDEX. This filtered
                    // order is what row indexes and selectedPosition refer to.
                    if (channels != null) {
                        List<Channel> list = new ArrayList<Channel>();
                        for (Channel channel : channels) {
                            String payType = channel.getPayType();
                            if (arrays.contains(payType)) {
                                list.add(channel);
                            }
                        }
                        channels = list;
                    }
                }
            }

        }
        // The inflater and the loading dialog are built from the host activity here because
        // initViews and channelPay reuse them rather than creating their own.
        acitivity = (HKCashierAcitivity) getActivity();
        mLayoutInflater = LayoutInflater.from(acitivity);
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false and returned, so the framework attaches
        // it; mainView must be set before any findViewById call below.
        mainView = inflater.inflate(getLayoutResourceId(), container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("Ta", "onViewCreated");
        initViews();
    }

    /**
     * Lookups go through the inflated layout, so this only works after onCreateView has set
     * mainView.
     */
    @Override
    public View findViewById(int id) {
        return mainView.findViewById(id);
    }

    /**
     * Fills the order header, then for each channel inflates a row, binds its type-specific parts,
     * wires single choice through the checkboxes and adds the row at the channel's index; finally
     * it preselects the first row and wires the continue and back buttons.
     */
    public void initViews() {
        ll_types = (LinearLayout) findViewById(getIdResource(acitivity, "ll_types"));
        TextView tv_tip_order_id = (TextView) findViewById(getIdResource(acitivity, "tv_tip_order_id"));
        TextView tv_tip_order_date = (TextView) findViewById(getIdResource(acitivity, "tv_tip_order_date"));
        TextView tv_order_id = (TextView) findViewById(getIdResource(acitivity, "tv_order_id"));
        TextView tv_order_date = (TextView) findViewById(getIdResource(acitivity, "tv_order_date"));
        TextView tv_ru_price = (TextView) findViewById(getIdResource(acitivity, "tv_ru_price"));
        tv_order_id.setText(orderInfo.getMerchantOrderNo());
        tv_order_date.setText(orderInfo.getOrderTime());
        String currency = orderInfo.getCurrency();
        Typeface typeFace = Typeface.createFromAsset(acitivity.getAssets(), "fonts/Robotoregular.ttf");
        tv_ru_price.setTypeface(typeFace);
        // The price line is blank when the order has no currency; otherwise currency and price are
        // joined with no space, e.g. "$" and "9.99" give "$9.99".
        tv_ru_price.setText(TextUtils.isEmpty(currency) ? "" : currency + orderInfo.getPrice());

        showHead();

        ll_ru_continue = (LinearLayout) findViewById(getIdResource(acitivity, "ll_ru_continue"));
        if (channels != null && channels.size() != 0) {
            for (int i = 0, j = channels.size(); i < j; i++) {
                final Channel channel = channels.get(i);
                Log.i("test", "mode:" + channel);
                // Every channel left by onCreate's filter passes this check, so the row built here
                // is added at index i and always matches channels.get(i).
                if (channel != null && arrays.contains(channel.getPayType())) {
                    // The row is inflated against ll_types for its layout parameters but attached
                    // only at the end of this iteration, after all listeners are set.
                    final View curView = mLayoutInflater.inflate(getLayoutResource(acitivity, "lepay_ru_lv_item_card"), ll_types, false);
                    final ViewHolder finalHolder = new ViewHolder(curView);
                    finalHolder.ll_paypal.setVisibility(View.VISIBLE);
                    finalHolder.tv_cardname.setVisibility(View.VISIBLE);
                    finalHolder.cb_item.setChecked(false);
                    String payType = channel.getPayType();
                    // PayPal rows hide the name text and show only the logo from getAppImg3x,
                    // loaded at 128x38 through ThreadUtil.exec.
                    if (arrays.get(0).equalsIgnoreCase(payType)) {
                        finalHolder.tv_cardname.setVisibility(View.GONE);
                        final String iamge = channel.getAppImg3x();
                        ThreadUtil.exec(new Runnable() {
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, iamge, 128, 38, finalHolder.iv_paypal);
                            }
                        });
                    } else if (arrays.get(1).equalsIgnoreCase(payType)) {
                        // Yandex rows hide the PayPal logo, show the channel name and add one
                        // tappable sub-item per Payment; a tap stores that sub-item's index in
                        // yandexChoice, which channelPay uses to choose the payment URL.
                        finalHolder.ll_paypal.setVisibility(View.GONE);
                        finalHolder.tv_cardname.setText(channel.getName());
                        List<Payment> payment = channel.getPayment();
                        if (payment != null) {
                            final int paymentSize = payment.size();
                            for (int ii = 0; ii < paymentSize; ii++) {
                                View yandex_view = mLayoutInflater.inflate(getLayoutResource(acitivity, "lepay_ru_yandex_item"), finalHolder.ll_yandex, false);
                                ImageView iv_yandex_item = (ImageView) yandex_view.findViewById(getIdResource(acitivity, "iv_yandex_item"));
                                TextView tv_yandex_item_tip = (TextView) yandex_view.findViewById(getIdResource(acitivity, "tv_yandex_item_tip"));
                                final Payment py = payment.get(ii);
                                ThreadUtil.exec(new Runnable() {
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, py.getImage(), 53, 36, iv_yandex_item);
                                    }
                                });
                                tv_yandex_item_tip.setText(py.getName());
                                // finalIi fixes the loop index for the listener. Sub-items are
                                // added at index ii, so child j is payment j, and the repaint
                                // marks only the tapped one: tapping the second of three gives
                                // default, selected, default.
                                final int finalIi = ii;
                                yandex_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        yandexChoice = finalIi;
                                        for (int j = 0; j < paymentSize; j++) {
                                            View childAt = finalHolder.ll_yandex.getChildAt(j);
                                            if (childAt != null) {
                                                RelativeLayout rl_yandex_item = (RelativeLayout) childAt.findViewById(getIdResource(acitivity, "rl_yandex_item"));
                                                if (rl_yandex_item != null) {
                                                    if (j == finalIi) {
                                                        rl_yandex_item.setBackgroundResource(getDrawableResource(acitivity, "lepay_bg_yandex_selected"));
                                                    } else {
                                                        rl_yandex_item.setBackgroundResource(getDrawableResource(acitivity, "lepay_bg_yandex_default"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                                finalHolder.ll_yandex.addView(yandex_view, ii);
                            }
                        }
                    } else if (arrays.get(2).equalsIgnoreCase(payType)) {
                        // QIWI rows store their phone field in et_phone for channelPay and show
                        // the first Payment's image at 81x48 when the channel has any payments.
                        finalHolder.ll_paypal.setVisibility(View.GONE);
                        et_phone = finalHolder.et_qw_phone;
                        finalHolder.tv_cardname.setText(channel.getName());
                        if (channel.getPayment() != null && channel.getPayment().size() > 0) {
                            final Payment payment = channel.getPayment().get(0);
                            ThreadUtil.exec(new Runnable() {
                                public void run() {
                                    BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, payment.getImage(), 81, 48, finalHolder.iv_qw_password);
                                }
                            });
                        }
                    }
                    // Clicking anywhere on a row records its index and checks its box; the
                    // checkbox listener below does the rest of the selection work.
                    final int tempPosition = i;
                    curView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = tempPosition;
                            finalHolder.cb_item.setChecked(true);
                        }
                    });
                    // The separator line is hidden only under the last row.
                    if (i == channels.size() - 1) {
                        finalHolder.view_line.setVisibility(View.GONE);
                    } else {
                        finalHolder.view_line.setVisibility(View.VISIBLE);
                    }

                    String imgUrl = channel.getAppImg2x();
                    final String finalImage = imgUrl;
                    // Every row, whatever its type, also loads its channel icon from getAppImg2x
                    // at 40x40.
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            // 加载支付类型icon
                            BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, finalImage, 40, 40, finalHolder.iv_icon);
                        }
                    });
                    // Keeps a single choice: when this box becomes checked, the loop gives this
                    // row the checked background and its type's extra panel, and for every other
                    // row builds a ViewHolder over it, unchecks it and hides its panel. Those
                    // rows' listeners then run with isChecked false and do nothing; checking an
                    // already checked box does not call the listener at all.
                    finalHolder.cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Looping to channels.size() covers every row because each channel
                                // got exactly one row.
                                for (int i = 0; i < channels.size(); i++) {
                                    View childAt = ll_types.getChildAt(i);
                                    if (childAt == curView) {
                                        finalHolder.cb_item.setBackgroundResource(getDrawableResource(acitivity, "lepay_checkbox_checked"));
                                        // These checks use case-sensitive equals, unlike the
                                        // equalsIgnoreCase above; they still match because
                                        // onCreate kept only exact names. PayPal has no extra
                                        // panel, Yandex shows its sub-item list and QIWI shows the
                                        // phone area.
                                        if (arrays.get(0).equals(payType)) {
                                            finalHolder.rl_more.setVisibility(View.GONE);

                                        }
                                        if (arrays.get(1).equals(payType)) {
                                            finalHolder.rl_more.setVisibility(View.VISIBLE);
                                            finalHolder.ll_yandex.setVisibility(View.VISIBLE);
                                            finalHolder.rl_qw_wallet.setVisibility(View.GONE);
                                        }
                                        if (arrays.get(2).equals(payType)) {
                                            finalHolder.rl_more.setVisibility(View.VISIBLE);
                                            finalHolder.ll_yandex.setVisibility(View.GONE);
                                            finalHolder.rl_qw_wallet.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        ViewHolder childHolder = new ViewHolder(childAt);
                                        childHolder.cb_item.setBackgroundResource(getDrawableResource(acitivity, "lepay_checkbox_unchecked"));
                                        childHolder.cb_item.setChecked(false);
                                        childHolder.rl_more.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                    ll_types.addView(curView, i);
                }
            }
            if (ll_types.getChildCount() != 0) {
                // 默认选择第一个支付方式
                ll_types.getChildAt(0).performClick();
                // The performClick above already set selectedPosition to 0 through the row
                // listener; this keeps the same value.
                selectedPosition = 0;
            }

        }
        ll_ru_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for one second after each tap, so taps within that second
                // are ignored; a Handler on the current thread re-enables it.
                ll_ru_continue.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_ru_continue.setClickable(true);
                    }
                }, 1000);
                if (selectedPosition == -1) {
                    Toast.makeText(acitivity, getStringByLang("tv_ru_tip_choose_paytype"), Toast.LENGTH_SHORT).show();
                } else {
                    if (channels != null && channels.size() != 0) {
                        Channel channel = channels.get(selectedPosition);
                        // The chosen channel's pay type is mapped back to its index in arrays, and
                        // that index, not the row position, is what channelPay receives: with rows
                        // YANDEX and QIWI_WALLET, selecting row 1 calls channelPay with 2.
                        for (int i = 0; i < arrays.size(); i++) {
                            if (arrays.get(i).equalsIgnoreCase(channel.getPayType())) {
                                channelPay(channel, i);
                                break;
                            }
                        }
                    }

                }
            }
        });

        LePayActionBar lePayActionBar = (LePayActionBar) findViewById(getIdResource(getActivity(), "lepay_actionbar"));
        lePayActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action bar's back button is turned into a KEYCODE_BACK key-down event sent
                // to the activity's onKeyDown.
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        lePayActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_tip_order_id.setText(getStringResource(acitivity, "tv_lepay_ru_order_number"));
        // The date label is emptied while the order-number label is set from its string resource.
        tv_tip_order_date.setText("");
        acitivity.hideSoft(mainView);
    }

    /**
     * Fills the product header only when config.hasShowOrderInfo is set, and reads config without
     * a null check. With products it shows either the single-product block or a list and hides the
     * order-date row and its separator; without products it shows those two instead.
     */
    private void showHead() {
        RelativeLayout lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(getIdResource(acitivity, "lepay_cashier_one_orderinfo"));
        TextView lepay_cashier_product_name = (TextView) findViewById(getIdResource(acitivity, "lepay_cashier_product_name"));
        TextView lepay_cashier_product_desc = (TextView) findViewById(getIdResource(acitivity, "lepay_cashier_product_desc"));
        TextView lepay_cashier_one_product_count = (TextView) findViewById(getIdResource(acitivity, "lepay_cashier_one_product_count"));

        LinearLayout lepay_cashier_more_list = (LinearLayout) findViewById(getIdResource(acitivity, "lepay_cashier_more_list"));
        RelativeLayout lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(getIdResource(acitivity, "lepay_cashier_more_orderinfo"));
        lepay_cashier_more_orderinfo.setVisibility(View.GONE);
        TextView lepay_cashier_all_product_count = (TextView) findViewById(getIdResource(acitivity, "lepay_cashier_all_product_count"));
        final ImageView lepay_cashier_one_imgeview = (ImageView) findViewById(getIdResource(acitivity, "lepay_cashier_one_imgeview"));
        if (config.hasShowOrderInfo) {
            List<OrderInfo.ProductBean> product = orderInfo.getProduct();
            if (config.eLePayCountry == ELePayCountry.US) {//US不展示商品信息
                product = null;
                // Clearing the product also writes null into orderInfo, so later readers of
                // orderInfo.getProduct() see no products either.
                orderInfo.setProduct(null);
            }
            if (product != null && product.size() > 0) {
                try {
                    if (product.size() == 1) {
                        OrderInfo.ProductBean productBean = product.get(0);
                        final String product_url = productBean.getImg1X1();
                        String quantity = productBean.getQuantity();
                        lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43, lepay_cashier_one_imgeview);
                            }
                        });
                        lepay_cashier_product_name.setText(TextUtils.isEmpty(productBean.getName()) ? "" : productBean.getName());
                        lepay_cashier_product_desc.setText(TextUtils.isEmpty(productBean.getDesc()) ? "" : productBean.getDesc());
                        // Quantity badge rule: below 2 it is hidden, above 99 it reads "x…",
                        // otherwise "x" plus the number, e.g. "5" gives "x5" and "150" gives "x…".
                        // A quantity that is not an integer throws here, and the catch below skips
                        // the rest of the try block.
                        int parseInt = Integer.parseInt(quantity);
                        if (parseInt < 2) {
                            lepay_cashier_one_product_count.setVisibility(View.GONE);
                        } else {
                            String text = parseInt > 99 ? "…" : parseInt + "";
                            lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
                            lepay_cashier_one_product_count.setText("x" + text);
                        }
                    } else {
                        // Only products with an image URL get a list row and count toward the
                        // total: quantities 2 (with image), 3 (no image) and 1 (with image) give
                        // two rows and a total of 3. The whole block stays hidden if no product
                        // has an image.
                        Boolean hasShow = false;
                        int allPurchaseCount = 0;
                        for (int i = 0; i < product.size(); i++) {
                            OrderInfo.ProductBean productBean = product.get(i);
                            final String product_url = productBean.getImg1X1();
                            String quantity = productBean.getQuantity();
                            if (!TextUtils.isEmpty(product_url)) {
                                hasShow = true;
                                View curItemView = mLayoutInflater.inflate(getLayoutResource(acitivity, "lepay_cashier_more_listitem"), lepay_cashier_more_list, false);
                                final ImageView lepay_cashier_more_listitem_imgeview = (ImageView) curItemView.findViewById(getIdResource(acitivity, "lepay_cashier_more_listitem_imgeview"));
                                ThreadUtil.exec(new Runnable() {
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43, lepay_cashier_more_listitem_imgeview);
                                    }
                                });
                                TextView lepay_cashier_more_listitem_product_count = (TextView) curItemView.findViewById(getIdResource(acitivity, "lepay_cashier_more_listitem_product_count"));
                                int parseInt = Integer.parseInt(quantity);
                                allPurchaseCount += parseInt;
                                if (parseInt < 2) {
                                    lepay_cashier_more_listitem_product_count.setVisibility(View.GONE);
                                } else {
                                    String text = parseInt > 99 ? "…" : parseInt + "";
                                    lepay_cashier_more_listitem_product_count.setVisibility(View.VISIBLE);
                                    lepay_cashier_more_listitem_product_count.setText("x" + text);
                                }
                                lepay_cashier_more_list.addView(curItemView);
                            }

                        }
                        if (hasShow) {
                            lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
                            // The total is put into the format string resource through
                            // Fragment.getString with a format argument.
                            lepay_cashier_all_product_count.setText(getString(getStringResource(acitivity, "lepay_tip_count_ru"), allPurchaseCount + ""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run even when parsing above threw, because they sit outside the try.
                findViewById(getIdResource(acitivity, "ll_order_date")).setVisibility(View.GONE);
                findViewById(getIdResource(acitivity, "view_line_tip")).setVisibility(View.GONE);
            } else {
                findViewById(getIdResource(acitivity, "ll_order_date")).setVisibility(View.VISIBLE);
                findViewById(getIdResource(acitivity, "view_line_tip")).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * @param channel         需要支付的channel
     * @param selectedPosition paypal yandex qiwi
     */
    private void channelPay(Channel channel, int selectedPosition) {
        // Builds and sends the payment request; the second parameter is the type index in arrays
        // (0 PayPal, 1 Yandex, 2 QIWI) and hides the field of the same name. Each branch picks the
        // URL, and a failed check shows a toast and returns before any request.
        String url = null;
        String phone = null;
        switch (selectedPosition) {
            case 0:
                url = channel.getUrl();
                break;
            case 1:
                // Yandex needs a tapped sub-item; yandexChoice is -1 until then and afterwards
                // holds the last tap, which indexes this channel's payment list.
                if (yandexChoice == -1) {
                    Toast.makeText(acitivity, getStringByLang("tv_ru_tip_choose_paytype"), Toast.LENGTH_SHORT).show();
                    return;
                }
                url = channel.getPayment().get(yandexChoice).getUrl();
                break;

            case 2:
                url = channel.getUrl();
                // The QIWI phone must be exactly 10 characters after trimming; only the length is
                // checked, e.g. "9001234567" passes.
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(acitivity, getStringByLang("tv_ru_tip_phone_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.length() != 10) {
                    Toast.makeText(acitivity, getStringByLang("tv_ru_tip_phone_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                Toast.makeText(acitivity, getStringByLang("tv_ru_tip_choose_paytype"), Toast.LENGTH_SHORT).show();
                return;
        }
        // A missing URL, like a URL without exactly one "?", is reported as a network error.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(acitivity, getStringByLang("tv_ru_network_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // The URL is split at "?" into the POST target and the form body, e.g. "base?a=1&b=2"
        // gives target "base" and body "a=1&b=2"; for QIWI the body then gets "&phoneNumber=7"
        // plus the phone, giving "a=1&b=2&phoneNumber=79001234567".
        String[] split = url.split("\\?");
        if (split.length == 2) {
            // Records the next-step click with the channel's pay type and name before the request
            // is sent.
            LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3", "下一步", channel.getPayType(), channel.getName());
            final String url2 = split[0];
            sb.append(split[1]);
            if (selectedPosition == 2) {
                sb.append("&phoneNumber=7");
                sb.append(phone);
            }
            // The dialog is rebuilt only if it is null; onCreate creates it, so normally the first
            // branch runs.
            if (mLoadingDialog != null) {
                mLoadingDialog.roll();
                mLoadingDialog.show();
            } else {
                mLoadingDialog = new MProgressDialog(acitivity);
                mLoadingDialog.roll();
                mLoadingDialog.show();
            }
            // The POST runs in doInBackground off the main thread and its result is handled in
            // onPostExecute on the main thread; an IOException makes the result null, which shows
            // the network-error toast.
            ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String s = null;
                    try {
                        s = mNetworkManager.commonPost(acitivity, url2, sb.toString(), "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return s;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    mLoadingDialog.dismiss();
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            // Handled by "code": 0 opens the web payment page with data.postUrl,
                            // 20002 shows the already-paid dialog with the server message, and any
                            // other code toasts the message or a retry prompt. Exceptions while
                            // reading the JSON are caught and only printed.
                            int code = JsonUtils.getData(s,Integer.class, new String[]{"code"});
                            String msg = JsonUtils.getData(s,String.class, new String[]{"msg"});
                            if (code == 0) {
                                String postUrl = JsonUtils.getData(s,String.class, new String[]{"data", "postUrl"});
                                goToH5(channel, postUrl);
                            } else if (code == 20002) {
                                showStatusDialog(ELePayState.PAYED, getStringByLang("tv_ru_payment_success"), TextUtils.isEmpty(msg) ? getStringByLang("tv_ru_network_error") : msg, getStringByLang("tv_ru_btn_ok"));
                            } else {
                                Toast.makeText(acitivity, TextUtils.isEmpty(msg) ? getStringByLang("tv_ru_tip_try_again") : msg, Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(acitivity, getStringByLang("tv_ru_network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Void[0]);
        } else {
            Toast.makeText(acitivity, getStringByLang("tv_ru_network_error"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens AbroadPayActivity with the title, raw order JSON, config, context key, chosen channel
     * and post URL, using request code 6; its result returns to onActivityResult, which does not
     * check the request code.
     */
    private void goToH5(Channel channel, String postUrl) {
        Intent intent = new Intent(acitivity, AbroadPayActivity.class);
        intent.putExtra(titleTAG, getString(getStringResource(acitivity, "tv_lepay_title")));
        intent.putExtra(TAG_DATA, data);
        intent.putExtra(TAG_CONFIG, config);
        intent.putExtra("lepay_context", contextKey);
        intent.putExtra("TAG_CHANNEL", channel);
        intent.putExtra("TAG_POSTURL", postUrl);
        intent.putExtra("TAG_LOOP", true);
        startActivityForResult(intent, 6);
    }

    /**
     * Index of the tapped Yandex sub-item, -1 until one is tapped; it is assigned only in the
     * sub-item click listener.
     */
    private int yandexChoice = -1;
    /**
     * Phone field of the QIWI row, set while that row is built; only channelPay's QIWI branch
     * reads it, and that branch is reachable only when such a row exists.
     */
    private EditText et_phone;

    /**
     * Looks up a row's child views by resource name; rows must come from the lepay_ru_lv_item_card
     * layout for the lookups to find them, and the checkbox listener builds a new holder over
     * another row when it needs that row's views.
     */
    private class ViewHolder {
        public LinearLayout ll_item_paytype;
        public ImageView iv_icon;
        public TextView tv_cardname;
        public CheckBox cb_item;
        public LinearLayout ll_paypal;
        public ImageView iv_paypal;
        public TextView tv_quickpay;
        public RelativeLayout rl_more;
        public RelativeLayout rl_qw_wallet;
        public ImageView iv_qw_password;
        public EditText et_qw_phone;
        public LinearLayout ll_yandex;
        public View view_line;

        public ViewHolder(View convertView) {
            ll_item_paytype = (LinearLayout) convertView.findViewById(getIdResource(acitivity, "ll_item_paytype"));
            iv_icon = (ImageView) convertView.findViewById(getIdResource(acitivity, "iv_icon"));
            tv_cardname = (TextView) convertView.findViewById(getIdResource(acitivity, "tv_cardname"));
            cb_item = (CheckBox) convertView.findViewById(getIdResource(acitivity, "cb_item"));
            ll_paypal = (LinearLayout) convertView.findViewById(getIdResource(acitivity, "ll_paypal"));
            iv_paypal = (ImageView) convertView.findViewById(getIdResource(acitivity, "iv_paypal"));
            tv_quickpay = (TextView) convertView.findViewById(getIdResource(acitivity, "tv_quickpay"));
            rl_more = (RelativeLayout) convertView.findViewById(getIdResource(acitivity, "rl_more"));
            rl_qw_wallet = (RelativeLayout) convertView.findViewById(getIdResource(acitivity, "rl_qw_wallet"));
            iv_qw_password = (ImageView) convertView.findViewById(getIdResource(acitivity, "iv_qw_password"));
            et_qw_phone = (EditText) convertView.findViewById(getIdResource(acitivity, "et_qw_phone"));
            ll_yandex = (LinearLayout) convertView.findViewById(getIdResource(acitivity, "ll_yandex"));
            view_line = convertView.findViewById(getIdResource(acitivity, "view_line"));

        }
    }

    /**
     * Resolves a string resource by name through ResourceUtil and returns its text.
     */
    private String getStringByLang(String tag) {
        return getString(getStringResource(acitivity, tag));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logE("Fragment onActivityResult");
        if (resultCode == 16) {//支付成功
            // Result 16 carries the paid amount in the "price" extra, which becomes totalPrice for
            // the success dialog.
            totalPrice = data.getStringExtra("price");
            showStatusDialog(ELePayState.OK, getStringByLang("tv_ru_tip_payment_success"), getStringByLang("tv_ru_network_error"), getStringByLang("tv_ru_btn_ok"));
        } else if (resultCode == 17) {
            // Result 17 shows the failure dialog with retry texts.
            showStatusDialog(ELePayState.FAILT, getStringByLang("tv_ru_tip_payment_unsuccess"), getStringByLang("tv_ru_tip_retry"), getStringByLang("tv_ru_tip_retry"));
        } else if (resultCode == 20) {//查询订单状态
            // Result 20 asks the server for the order state by LePay order number, business id and
            // merchant order number. A successful answer counts only while the activity is not
            // finishing; otherwise, as with a failed query, the failure dialog is shown.
            CardPayHelper cardPayHelper = new CardPayHelper(acitivity, contextKey);
            cardPayHelper.queryHwOrderState(orderInfo.getLepayOrderNo(), String.valueOf(orderInfo.getBusinessId()), orderInfo.getMerchantOrderNo(), new TaskListener<Bundle>() {
                @Override
                public void onPreExcuete() {
                }

                @Override
                public void onFinish(TaskResult<Bundle> taskResult) {
                    if (taskResult != null && taskResult.isOk() && !acitivity.isFinishing()) {
                        Bundle result = taskResult.getResult();
                        String price = orderInfo.getPrice();
                        // The order's price is the fallback only when the result Bundle is null; a
                        // Bundle without a "price" key gives null from Bundle.getString.
                        String finalPrice = price;

                        if (result != null) {
                            finalPrice = result.getString("price");
                        }
                        totalPrice = finalPrice;
                        showStatusDialog(ELePayState.OK, getStringByLang("tv_ru_tip_payment_success"), getStringByLang("tv_ru_network_error"), getStringByLang("tv_ru_btn_ok"));
                    } else {
                        showStatusDialog(ELePayState.FAILT, getStringByLang("tv_ru_tip_payment_unsuccess"), getStringByLang("tv_ru_tip_retry"), getStringByLang("tv_ru_tip_retry"));
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 弹出状态窗口
     *
     * @param ePayStatus 支付状态
     * @param tag        文本内容
     * @param desc       描述内容
     */
    private void showStatusDialog(final ELePayState ePayStatus, String tag, String desc, final String tv_ok) {
        // When config.hasShowPaySuccess is off, success and already-paid states skip this dialog
        // and go straight to the host activity, with totalPrice for tax orders and the order price
        // otherwise; all other states get the dialog.
        if (!config.hasShowPaySuccess && (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED)) {
            if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
            } else {
                acitivity.hasShowPaySuccess(contextKey, ePayStatus, orderInfo.getPrice(), false);
            }
            return;
        }
        // price is captured here for the listeners below, which report it for orders without tax.
        final String price = orderInfo.getPrice();
        View view = View.inflate(acitivity, getLayoutResource(acitivity, "lepay_pay_status"), null);
        final ImageView lepay_state_icon = (ImageView) view.findViewById(getIdResource(acitivity, "lepay_state_icon"));
        final TextView tv_title = (TextView) view.findViewById(getIdResource(acitivity, "lepay_tv_state"));
        final TextView lepay_tv_stateDes = (TextView) view.findViewById(getIdResource(acitivity, "lepay_tv_stateDes"));
        final TextView tv_tax = (TextView) view.findViewById(getIdResource(acitivity, "lepay_tv_tax"));

        final TextView lepay_tv_ok = (TextView) view.findViewById(getIdResource(acitivity, "lepay_tv_ok"));
        tv_title.setText(tag);
        lepay_tv_stateDes.setText(desc);
        lepay_tv_ok.setText(tv_ok);

        // The tax line stays visible only for orders that need tax.
        if (orderInfo == null || !orderInfo.isNeedCalcTax()) {
            tv_tax.setVisibility(View.GONE);
        }
        switch (ePayStatus) {
            case WAITTING://等待支付
                lepay_state_icon.setImageResource(getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case OK://支付成功
                // Success formats totalPrice to two decimals, e.g. "12.5" becomes "12.50"; if it
                // cannot be parsed it stays as it was. For tax orders the tax is totalPrice minus
                // the order price: total "110", price "100" and currency "$" show "$100.00 +
                // $10.00(tax)". Orders without tax show the currency, a space, then the raw order
                // price.
                DecimalFormat df_Currency = new DecimalFormat("0.00");
                try {
                    totalPrice = df_Currency.format(Float.valueOf(totalPrice.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                    SpannableStringBuilder builder = StringUtil.textSpan1(acitivity, getStringByLang("tv_ru_price_total"), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + totalPrice, "c555555", null);
                    Typeface typeFace = Typeface.createFromAsset(acitivity.getAssets(), "fonts/Robotoregular.ttf");
                    lepay_tv_stateDes.setTypeface(typeFace);
                    lepay_tv_stateDes.setText(builder);
                    String currency = TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency();
                    try {
                        float tax = Float.valueOf(totalPrice.trim()) - Float.valueOf(price.trim());
                        String s = df_Currency.format(Float.valueOf(price.trim()));
                        String t = df_Currency.format(tax);
                        tv_tax.setTypeface(typeFace);
                        tv_tax.setText(currency + s + " + " + currency + t + "(tax)");
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_tax.setVisibility(View.GONE);
                    }
                } else {
                    SpannableStringBuilder builder = StringUtil.textSpan1(acitivity, getStringByLang("tv_ru_price_total"), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + " " + orderInfo.getPrice(), "c555555", null);
                    lepay_tv_stateDes.setTypeface(Typeface.createFromAsset(acitivity.getAssets(), "fonts/Robotoregular.ttf"));
                    lepay_tv_stateDes.setText(builder);
                }
                lepay_state_icon.setImageResource(getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            case CANCEL://取消支付
                lepay_state_icon.setImageResource(getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case FAILT://支付失败
                // Failure hides the description text, leaving the title, icon and button.
                lepay_tv_stateDes.setVisibility(View.GONE);
                lepay_state_icon.setImageResource(getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case PAYED://已经支付 
                lepay_state_icon.setImageResource(getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
        }
        LePayCustomDialog.Builder dialogBuilder = new LePayCustomDialog.Builder(acitivity);
        // Closing the dialog broadcasts the state, then for success or already-paid also reports
        // to the host activity with the same price rule as above.
        dialogBuilder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener() {
            @Override
            public void onClick() {//点击close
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
        dialogBuilder.setContentView(view);
        final LePayCustomDialog mCustomDialog = dialogBuilder.create();
        // The button relies on fall-through: WAITTING runs on into the PAYED branch and so also
        // reports to the host activity, and CANCEL runs on into FAILT; CANCEL and FAILT only
        // dismiss, without the broadcast that the close listener sends.
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (ePayStatus) {
                    case WAITTING://等待支付
                        mCustomDialog.dismiss();
                    case PAYED://已经支付
                        mCustomDialog.dismiss();
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }
                        break;
                    case OK://支付成功
                        mCustomDialog.dismiss();
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }
                        break;
                    case CANCEL://取消支付
                        mCustomDialog.dismiss();
                    case FAILT://支付失败
                        mCustomDialog.dismiss();
                        break;
                }
            }
        });
        // The dialog is not dismissed by touching outside it, and the builder's title view is
        // hidden.
        mCustomDialog.setCanceledOnTouchOutside(false);
        dialogBuilder.getTv_Title().setVisibility(View.GONE);
        mCustomDialog.show();
    }

    /**
     * Sends a broadcast whose action is the state's toString(), with no extras.
     */
    void sendEStatus(ELePayState ePayStatus) {
        Intent intent = new Intent();
        intent.setAction(ePayStatus.toString());
        acitivity.sendBroadcast(intent);
    }

    /**
     * Resolves the layout by name through acitivity, so it needs onCreate to have run first;
     * onCreateView always runs after onCreate.
     */
    @Override
    public int getLayoutResourceId() {

        return getLayoutResource(acitivity, "lepay_fragment_ru_cashier");
    }
    /**
     * Sends an analytics start event with tag "1.2" on each resume; onPause sends the matching end
     * event.
     */
    @Override
    public void onResume() {
        super.onResume();
        LePayAgnesManger.getInstance().addAc("1.2",EventType.acStart);
    }

    @Override
    public void onPause() {
        super.onPause();
         LePayAgnesManger.getInstance().addAc("1.2",EventType.acEnd);
    }
}
