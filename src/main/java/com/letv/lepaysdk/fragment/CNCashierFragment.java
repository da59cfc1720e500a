/*
 * Builds the payment-method screen for one trade and runs the payment the user picks. It lists the
 * trade's pay modes as checkable rows, shows order and price details, and on the next button sends
 * the chosen mode down one of several paths. A path either hands off to a wallet or bank SDK
 * (Alipay, WeChat, UnionPay, JD Pay), opens a separate activity for card or phone-bill payment, or
 * runs an SMS verification-code flow through CardPayHelper. Nearly every path ends in
 * validOrderState, which asks the server for the order state and, while the server reports it
 * pending, asks again every two seconds up to a limit counted in runCount. The final state goes
 * through hasShowPaySuccess, which either shows it inside the SDK or ends the payment with a
 * result. The selection lives in view tags: each row carries its index into the sorted pay list,
 * and the next button's tag holds the chosen index.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jdpaysdk.author.JDPayAuthor;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.activity.PhoneBillPayPreActivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.callback.CheckCardTypeListener;
import com.letv.lepaysdk.callback.OnPayResultListener;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.callback.RefreshDataCallback;
import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.letv.lepaysdk.model.CardPayInfo;
import com.letv.lepaysdk.model.CardTypeInfo;
import com.letv.lepaysdk.model.LepayConfigManager;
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
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.MontmorilloniteLayer;
import com.letv.lepaysdk.view.SelectDialog;
import com.letv.lepaysdk.view.UPPayExtView;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unionpay.UPPayAssistEx;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付类型选择页面
 */
public class CNCashierFragment extends BaseFragment {
	// 连续包月 复选框
	private CheckBox lepay_continuous_monthly_checkbox;

	/**
	 * Sorts pay modes by their display string in descending order, so with the values "1" and "0"
	 * the shown modes ("1") come before the hidden ones ("0"). Collections.sort is stable, so
	 * modes with equal display values keep their server order. Both display values must be
	 * non-null.
	 */
	public static class PaymodesComparator implements
			Comparator<Paymodes> {
		public int compare(Paymodes order1, Paymodes order2) {
			return -order1.getDisplay().compareTo(order2.getDisplay());
		}
	};

	/**
	 * Query channel taken from the WeChat sign-up reply in wxQianyue and passed to validOrderState
	 * when onResume polls after that flow.
	 */
	private String query_channel;

	/**
	 * Private and assigned only in wxQianyue, so it stays null until that reply arrives; onResume,
	 * onActivityResult and unPayvalidOrderState read it.
	 */
	private String lepay_order_no;

	/**
	 * Host activity stored in onCreate; it is the Context for resource lookups, toasts and intents
	 * throughout the class.
	 */
	private Context context;

	/**
	 * Alipay wrapper; payCallBacks attaches its result callback on every onStart.
	 */
	private AliPay mAliPay;
	/**
	 * Shared WXPay instance from getInstance; payCallBacks sets its callback on each onStart so
	 * that WeChat results reach this fragment.
	 */
	private WXPay mWxPay;
	/**
	 * Used only to show pay status; the network requests go through payHelper, a second
	 * CardPayHelper built with the same arguments in initCardPayHelper.
	 */
	private CardPayHelper cardPayHelper;
	/**
	 * Order-info blocks: the single-product layout and the multi-product list. initView hides both
	 * and showOrderInfo reveals at most one.
	 */
	private RelativeLayout lepay_cashier_one_orderinfo, lepay_cashier_more_orderinfo;

	private ImageView lepay_cashier_one_imgeview;

	private TextView lepay_cashier_product_name, lepay_cashier_product_desc, lepay_cashier_one_product_count;

	private TextView lepay_cashier_all_product_count;

	private View lepay_cashier_trade_area;

	private View lepay_cashier_sview;

	private View lepay_ll_cashier;

	private LinearLayout lepay_cashier_more_list;

	/**
	 * Overlay shown by visablePanel(true) while a payment or order query is in progress.
	 */
	private MontmorilloniteLayer lepay_cashier_payload_layer;
	/** 标题部分 */
	private LePayActionBar mActionBar;
	private TextView lepay_actionbar_main_title;

	/** 订单信息 */
	private TextView lepay_cashier_trade_no;
	/** 支付类型列表 */
	private LinearLayout lepay_cashier_paytype_list;
	/** 支付金额 */
	private TextView lepay_cashier_moeny;

	/** 下一步 */
	private TextView lepay_cashier_next;

	/**
	 * Inline spinner; most pay branches show or hide it, and visablePanel switches it together
	 * with the overlay and the dialog.
	 */
	private ProgressBar progressBar;

	/** 订单底部控件 */
	private RelativeLayout rl_leypay_ok;

	private TextView lepay_no_title, lepay_cashier_moeny_title,
			lepay_cashier_moeny_union;
	/**
	 * Sixty-second countdown for the SMS code button; startTimer creates a new one each time and
	 * onDestroy cancels it.
	 */
	private MessageCountTimer mMessageTimer;
	private MProgressDialog mProgressDialog;

	// 已发送验证码的条目，倒计时结束前不可再次获取
	private View hasSendMesageItemView;
	// 当前选中的支付方式条目
	private View selectItemView;

	/**
	 * Reply from payHelper.checkCode when a code is requested on a row other than pay type 180;
	 * passed on to queryVerifyCode and validPayOk, and null until that request succeeds.
	 */
	private String sendby;

	// 显示的支付金额
	private String price = "0";
	/**
	 * Payment number from the latest create-pay reply; Alipay contract, quick-pay and
	 * SMS-confirmed results poll with it instead of the order number.
	 */
	private String alipay_lepay_payment_no;
	/**
	 * Handler for the delayed order-state queries; onDestroy clears all its pending runnables,
	 * which stops any poll in progress.
	 */
	final Handler handler = new Handler();
	/**
	 * Number of delayed queries already run in the current poll; getOrderStateTimerTask gives up
	 * once it exceeds 15. Each new poll resets it to 0, except the return from WeChat sign-up,
	 * which starts at 13 and so allows only three more queries.
	 */
	int runCount = 0;

	/**
	 * Merchant business id copied from the trade in initViewText; onResume, onActivityResult,
	 * sendVerifyCode and unPayvalidOrderState read it.
	 */
	private String merchant_business_id;
	/**
	 * Set by the WeChat sign-up callback; the next onResume sees it, clears it and polls the order
	 * once the user is back in the app.
	 */
	private boolean hasWxCallback = false;

	/**
	 * The layout is found by name at runtime through ResourceUtil.
	 */
	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(getActivity(),
				"lepay_fragment_cn_cashier");
	}

	 /**
	  * Stores the host activity in context before any view or helper is built, since initView and
	  * the pay helpers all use it.
	  */
	 @Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				context =getActivity();
		}
	/**
	 * Builds the screen in a fixed order. price is read first because createViews may overwrite it
	 * for continuous-month modes. The rows must exist before setlistener wires the next button,
	 * and payHelper, made last, must exist before any code request or order query. The fields that
	 * initView looks up must already be set.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
				price = mTradeInfo.getPrice();
				createViews(hasFilterType());
				initPayType();
				initViewText();
				setlistener();
				initCardPayHelper();
	}

	/**
	 * Creates the wallet and card helpers; this must happen before onStart, so that payCallBacks
	 * finds non-null mAliPay and mWxPay to attach callbacks to.
	 */
	private void initPayType() {
		// 支付宝
		mAliPay = new AliPay();
		mWxPay = WXPay.getInstance(getActivity());
		// 银联及绑卡支付
		cardPayHelper = new CardPayHelper(context, contextKey);
	}

	/**
	 * Looks up every view by resource name, hides both order-info blocks and then fills in the
	 * order info. skinMaps must hold paytypeColor and paytypeSubColor, or Color.parseColor fails.
	 */
	@Override
	public void initView() {
		super.initView();
		lepay_cashier_sview = findViewById(ResourceUtil.getIdResource(context,
				"lepay_cashier_sview"));
		lepay_ll_cashier = findViewById(ResourceUtil.getIdResource(context,
				"lepay_ll_cashier"));
		mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_actionbar"));
		lepay_actionbar_main_title = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_actionbar_main_title"));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		lepay_cashier_trade_no = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_trade_no"));
		lepay_cashier_paytype_list = (LinearLayout) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_paytype_list"));

		lepay_cashier_moeny = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_moeny"));

		lepay_cashier_next = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_pay_ok"));

		progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource(
				context, "progress"));

		rl_leypay_ok = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(context, "rl_leypay_ok"));

		lepay_no_title = (TextView) findViewById(ResourceUtil.getIdResource(
				context, "lepay_no_title"));

		lepay_cashier_moeny_title = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_moeny_title"));
		lepay_cashier_moeny_union = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_moeny_union"));

		lepay_cashier_trade_area = findViewById(ResourceUtil.getIdResource(
				context, "lepay_cashier_trade_area"));

		lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_one_orderinfo"));
		lepay_cashier_one_orderinfo.setVisibility(View.GONE);
		lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_more_orderinfo"));
		lepay_cashier_more_orderinfo.setVisibility(View.GONE);

		lepay_cashier_one_imgeview = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_one_imgeview"));
		lepay_cashier_product_name = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_product_name"));
		lepay_cashier_product_name.setTextColor(
                Color.parseColor(skinMaps.get("paytypeColor")));
		lepay_cashier_product_desc = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_product_desc"));
		lepay_cashier_product_desc.setTextColor(
                Color.parseColor(skinMaps.get("paytypeSubColor")));
		lepay_cashier_one_product_count = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_one_product_count"));

		lepay_cashier_more_list = (LinearLayout) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_more_list"));

		lepay_cashier_all_product_count = (TextView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_all_product_count"));

		lepay_cashier_payload_layer = (MontmorilloniteLayer) findViewById(ResourceUtil
				.getIdResource(context, "lepay_cashier_payload_layer"));
		// Single progress dialog shared by visablePanel, checkCode and the poll limit.
		mProgressDialog = new MProgressDialog(context);

		showOrderInfo();
	}

	/**
	 * Fills the order-info area from the trade's product_urls JSON array, but only when
	 * config.hasShowOrderInfo is set. One entry uses the single-product layout with name,
	 * description and image. Any other length builds one row per entry in the multi-product list,
	 * plus a total count.
	 */
	private void showOrderInfo() { // 显示订单信息
		if (config.hasShowOrderInfo) {
			String str = null;
			if (this.mTradeInfo != null) {
				str = this.mTradeInfo.getProduct_urls();
			}

			if (!TextUtils.isEmpty(str)) {
				try {
					JSONArray product_urls = new JSONArray(str);
					int i = 0, length = product_urls.length();
					// Exactly one entry: if its product_url is empty, nothing is shown.
					if (length == 1) {
						JSONObject product = product_urls.getJSONObject(0);
						final String product_url = product.getString("product_url");
						final String productCount = product.getString("product_count");

						if (!TextUtils.isEmpty(product_url)) {
							lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
							// The image is loaded through ThreadUtil.exec at a fixed 43x43, so the
							// layout is built without waiting for the download.
							ThreadUtil.exec(new Runnable() {
								@Override
								public void run() {
									BitmapUtils.loadBitmap(mNetworkManager, context, product_url, 43, 43, lepay_cashier_one_imgeview);
								}
							});
							lepay_cashier_product_name.setText(TextUtils.isEmpty(this.mTradeInfo.getProduct_name()) ? "" : this.mTradeInfo.getProduct_name());
							lepay_cashier_product_desc.setText(TextUtils.isEmpty(this.mTradeInfo.getProduct_desc()) ? "" : this.mTradeInfo.getProduct_desc());
							// A count below 2 hides the badge, and a count of 3 shows x3. A
							// non-numeric count throws, and the catch below handles it.
							int count = Integer.parseInt(productCount);
							if (count < 2) {
								lepay_cashier_one_product_count.setVisibility(View.GONE);
							} else {
								lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
								lepay_cashier_one_product_count.setText("x" + count);
							}
						}
					} else {
						// Zero or several entries. With counts 1 and 2, the first row shows no
						// badge, the second shows x2, and the footer reads 共3件. Entries without a
						// product_url are skipped and not counted; if none remain, hasShow stays
						// false and the block stays hidden.
						boolean hasShow = false;
						for (int j = 0; j < length; j++) {
							JSONObject product = product_urls.getJSONObject(j);
							final String product_url = product.getString("product_url");
							final String productCount = product.getString("product_count");

							if (!TextUtils.isEmpty(product_url)) {
								hasShow = true;
								View inflate = this.mLayoutInflater.inflate(
										ResourceUtil.getLayoutResource(context, "lepay_cashier_more_listitem"),
										lepay_cashier_more_list, false);
								final ImageView itemIcon = (ImageView) inflate.findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_more_listitem_imgeview"));
								ThreadUtil.exec(new Runnable() {

									@Override
									public void run() {
										BitmapUtils.loadBitmap(mNetworkManager, context, product_url, 43, 43, itemIcon);
									}
								});
								TextView textView = (TextView) inflate.findViewById(ResourceUtil
										.getIdResource(context, "lepay_cashier_more_listitem_product_count"));
								int count = Integer.parseInt(productCount);
								i += count;
								if (count < 2) {
									textView.setVisibility(View.GONE);
								} else {
									textView.setVisibility(View.VISIBLE);
									textView.setText("x" + count);
								}
								lepay_cashier_more_list.addView(inflate);
							}
						}
						if (hasShow) {
							lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
							lepay_cashier_all_product_count.setText("共" + i + "件");
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a non-numeric count ends the fill here, and rows already
					// added stay in the list.
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * The title falls back to the bundled string when config gives none, and a missing merchant
	 * order number shows as empty text.
	 */
	private void initViewText() {
		if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
			mActionBar.setTitle(config.lepaymentCenterTitle);
		} else {
			mActionBar.setTitle(getString(ResourceUtil.getStringResource(
					context, "lepay_leshi_pay")));
		}
		lepay_cashier_next.setText(ResourceUtil.getStringResource(context,
				"lepay_activity_btn_next"));
		String merchant_no = mTradeInfo.getMerchant_no();
		lepay_cashier_trade_no
				.setText(TextUtils.isEmpty(merchant_no) ? "" : merchant_no);

		merchant_business_id = mTradeInfo.getMerchant_business_id();

	}

	/**
	 * 设置监听事件
	 */
	private void setlistener() {
		// Back in the action bar cancels the whole payment: LePay is told first, then the
		// fragment's own result is set with RESULT_CANCELED.
		this.mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LePay.getInstance(getActivity()).finishPay(contextKey, ELePayState.CANCEL, "用户取消");
				setResult(Activity.RESULT_CANCELED, ELePayState.CANCEL, "用户取消");
			}
		});
		this.mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.lepay_cashier_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is null only when createViews added no rows. A tag of -1 means no row is
				// chosen yet, and onItemSelectedClick rejects it.
				Object tag = v.getTag();
				if (tag == null) {
					Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// For continuous-month trades (flag "1"), the agreement checkbox built in
				// inflaterContinuousmontView must be ticked before any payment starts.
				String str = mTradeInfo.getIsContinuousmonth();
				if (str != null && str.equals("1") && !lepay_continuous_monthly_checkbox.isChecked()) {
					Toast.makeText(context, "请同意连续包月服务协议", Toast.LENGTH_SHORT).show();
					return;
				}

				int selectIndex = (Integer) tag;
				onItemSelectedClick(selectIndex);
			}
		});
	}

	/**
	 * Routes the chosen pay mode by pay_type, and falls back to channel_id for two modes. Most
	 * branches disable the next button and re-enable it 1000 ms later through a new Handler, so a
	 * double tap cannot start two payments. Those Handlers are not the handler field, so onDestroy
	 * does not cancel them.
	 */
	private void onItemSelectedClick(int mSelectIndex) {
		if (mSelectIndex == -1) {
			Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		final String lepay_order_no = mTradeInfo.getLepay_order_no();
		final String merchant_business_id = mTradeInfo
				.getMerchant_business_id();
		// mSelectIndex is a row tag, that is, an index into the list as sorted by
		// displayPaymodesList, so getPaylist must return that same sorted order here.
		final Paymodes paymodes = mTradeInfo.getPaylist().get(mSelectIndex);

		// Stored in the paymodes field because later steps (onPay, sendBindeCardPay, the
		// CardTypeInfo card screens, toYinlianPay) read the mode from there rather than from a
		// parameter.
		this.paymodes = paymodes;
		String pay_type = paymodes.getPay_type();
		LOG.logD("pay_type: " + pay_type + "  channelId: "
				+ paymodes.getChannel_id() + "  bind_id: "
				+ paymodes.getBind_id() + "card_type: "
				+ paymodes.getCard_type());
		// Pay type 3 with card type 2 goes through the row's UPPayExtView via onPay; any other
		// card type needs the SMS code typed into the row.
		if ("3".equals(pay_type)) {
			if ("2".equals(paymodes.getCard_type())) {
				onPay();
			} else {
				toBindedCoardPay(paymodes);
			}
 
		} else if ("180".equals(pay_type)) {
			// 绑卡验证码支付
			lepay_cashier_next.setClickable(false);
			// Next stays disabled here with no timer; requestBindedCardPay re-enables it when
			// validation fails, and sendVerifyCode does so when its request finishes.
			requestBindedCardPay(paymodes);

		} else if ("31".equals(pay_type)) {
			// 信用卡绑卡支付
			toCreditCardPay(paymodes);
		} else if ("32".equals(pay_type)) {
			// 储蓄卡绑卡支付
			toDeditCardPay(paymodes);
		} else if ("33".equals(pay_type)) {
			// 不处理
		} else if ("368".equals(pay_type) || "369".equals(pay_type)) {
			// 话费包月支付
			toPhoneBillPrePay(paymodes);
		} else if ("1".equals(pay_type) || pay_type.equals("46")) {
			// 支付宝
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			// Pay types 1 and 46 share the create-pay request, and alipayWxPay picks the SDK call
			// from the reply.
			alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
		} else if (pay_type.equals("47")) {// 支付宝快捷支付
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			// Quick pay first asks for confirmation in a dialog, and the request is sent only on
			// confirm.
			quikePay(paymodes, lepay_order_no, merchant_business_id);
		} else if ("2".equals(pay_type)) {
			// 微信
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
		} else if ("4".equals(pay_type)) {
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);

			toHBZFPay(paymodes);
		} else if ("115".equals(pay_type)) {// 银联
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
		} else if ("56".equals(paymodes.getChannel_id())) {// 微信签约
			// The channel tests for 56 and 57 run only after every pay_type test above has failed,
			// so a mode whose pay_type matches an earlier branch never reaches them.
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			wxQianyue(paymodes.getChannel_id(), lepay_order_no,
					merchant_business_id);
		} else if ("57".equals(paymodes.getChannel_id())) {// 微信快捷支付
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			quikePay(paymodes, lepay_order_no, merchant_business_id);
		} else if ("178".equals(pay_type)) {// 银联无卡
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			onPay();
		} else if ("177".equals(pay_type)) {// 银联绑卡
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			toBindedunPay(paymodes);
		} else if ("157".equals(pay_type)) {// 为他人缴费
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			toAnotherPay(paymodes);
		} else if ("189".equals(pay_type)) {// 京东支付
			lepay_cashier_next.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					lepay_cashier_next.setClickable(true);
				}
			}, 1000);
			alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
		} else if ("179".equals(pay_type)) {// 银联在线
			lepay_cashier_next.setClickable(false);
			// There is no 1000 ms re-enable here; onPay's card-type listener turns next back on
			// when the card check answers.
			onPay();
		} else {
			// An unknown pay type stops the spinner and shows the unsupported-mode message;
			// nothing is sent.
			progressBar.setVisibility(View.GONE);
			ToastUtils.makeText(
					getActivity(),
					getString(ResourceUtil.getStringResource(getActivity(),
							"lepay_activity_nonsupport_paymode")));
			LOG.logI("执行其他");
		}

	}

	/**
	 * 是否存在被过滤的支付方式
	 * 
	 * @return
	 */
	private boolean hasFilterType() {
		// Returns true as soon as one mode has display "0", which makes createViews append the
		// expandable others row. An empty list returns false.
		List<Paymodes> paymodesList = mTradeInfo.getPaylist();
		int size = paymodesList.size();
		for (int i = 0; i < size; i++) {
			Paymodes paymode = paymodesList.get(i);
			String disPlay = paymode.getDisplay();
			if ("0".equals(disPlay)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按显示状态排序后的支付方式列表
	 */
	private List<Paymodes> displayPaymodesList() {
		// Sorts the trade's pay list in place with PaymodesComparator and returns it, so rows,
		// tags and later lookups by index all use the same order. A second call on the sorted list
		// leaves the order unchanged, because the sort is stable.
		List<Paymodes> payList = mTradeInfo.getPaylist();
		Collections.sort(payList, new PaymodesComparator());
		return payList;
	}

	/**
	 * 创建UI界面
	 */
	private void createViews(boolean hasFilterType) {
		// Inflates one row for each pay mode that Paymodes.isSupportPayType accepts, and tags the
		// row and its clickable layout with i, the mode's index in the sorted list. Unsupported
		// modes get no row, so the tags can skip numbers. After the loop, it preselects the first
		// row where allowed, sets the shown price, and appends the others row and the
		// continuous-month row when needed.
		final List<Paymodes> payList = displayPaymodesList();
		final int size = payList.size();
		for (int i = 0; i < size; i++) {
			final Paymodes paymodes = payList.get(i);
			if (Paymodes.isSupportPayType(paymodes.getPay_type(),
					paymodes.getCard_type())) { // 过濾APP版本不支持的支付类型
				View payItem = mLayoutInflater.inflate(
						ResourceUtil.getLayoutResource(context,
								"lepay_cashier_paychannel_listitem"), lepay_cashier_paytype_list, false);
				final ImageView itemIcon = (ImageView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_icon"));
				final TextView item_title = (TextView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_title"));
				final TextView item_name = (TextView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_cardno"));
				final TextView item_desc = (TextView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_desc"));
				final CheckBox item_checkBox = (CheckBox) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_checkbox"));
				final TextView lepay_paychannel_item_spilt = (TextView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_spilt"));
				final LinearLayout lepay_unpay_ll = (LinearLayout) payItem.findViewById(ResourceUtil.getIdResource(context, "lepay_unpay_ll"));
				final UPPayExtView lepay_unpayextview = (UPPayExtView) payItem.findViewById(ResourceUtil.getIdResource(context, "lepay_unpayextview"));
				// Every row gets an UPPayExtView bound to its mode; onPay later drives the one in
				// the selected row.
				lepay_unpayextview.initialize(contextKey,paymodes,mTradeInfo);
			 
				lepay_paychannel_item_spilt
						.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
				final String payType = paymodes.getPay_type();
				// 绑卡短信切换布局
				if ("3".equals(payType) || "177".equals(payType)
						|| "180".equals(payType)) {
					// Rows that use an SMS code show the bound phone number as formatted by
					// StringUtil.dealPhoneNo.
					final TextView liTextView = (TextView) payItem
							.findViewById(ResourceUtil.getIdResource(context,
									"lepay_paychannel_item_sendMessage_tips2"));
					liTextView.setText(StringUtil.dealPhoneNo(paymodes
							.getPhone_no()));
				}
				Button sendbtButton = (Button) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_bt_checkcode"));
				// The button text is saved before the countdown rewrites it, for the analytics
				// click record.
				final String checkcodeText = sendbtButton.getText().toString();
				sendbtButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // hasSendMesageItemView is non-null while a countdown runs, so every row's
                        // button is refused until MessageCountTimer.onFinish clears it. Otherwise
                        // checkCode sends a code request for pay type 180 and a check request for
                        // other types, built from selectItemView rather than from this button's
                        // row.
                        if (hasSendMesageItemView != null) {
							ToastUtils.makeText(context, "验证码获取频繁，请稍后再试");
						} else {
							checkCode("180".equals(payType));
                            LePayAgnesManger.getInstance().addClick_version_pay(
                                    "1.3", "2", checkcodeText, null, null);
						}
					}
				});

				item_title.setTextColor(Color
						.parseColor(skinMaps.get("paytypeColor")));
				item_checkBox.setChecked(false);

				setCheckBoxBG(skinMaps.get("checkedBoxImg"), null);
				// The row tag is the index into the sorted list; onItemSelectedClick and
				// createGetVerifyCodeParams look the mode up with it.
				payItem.setTag(i);
				// The checkbox tag marks whether the row belongs to the collapsible hidden group.
				// It is false here and set to true below for display "0", and the others row reads
				// it when collapsing.
				item_checkBox.setTag(false);
				payItem.setVisibility(View.VISIBLE);
				RelativeLayout rl = (RelativeLayout) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_more_layout"));
				// A white footPriceColor is replaced by a fixed light tint for the SMS area
				// background.
				int colobg = Color.parseColor(skinMaps.get("footPriceColor"));
				if (colobg != Color.parseColor("#FFFFFF")) {
					rl.setBackgroundColor(colobg);
				} else {
					rl.setBackgroundColor(Color.parseColor("#f8f4f2"));
				}
				TextView zfmxView = (TextView) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_tips2"));
				zfmxView.setTextColor(Color.parseColor(skinMaps
						.get("footButtonColor")));

				// 显示布局
				final RelativeLayout mRadioLayout = (RelativeLayout) payItem
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_cashier_paytype_layout"));
				mRadioLayout.setTag(i);
				mRadioLayout.setBackgroundColor(Color.parseColor(skinMaps
						.get("contentBackColor")));
				// Selecting a row stores its index on the next button and in selectItemView, then
				// walks every supported row. The clicked row is checked and may reveal its SMS or
				// UnionPay area; all other rows are unchecked and have those areas hidden.
				mRadioLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						lepay_cashier_next.setTag(index);
						// findViewWithTag checks the list itself and then its children
						// depth-first, so the row root matches before its inner layout, which
						// carries the same tag.
						selectItemView = lepay_cashier_paytype_list
								.findViewWithTag(index);
						for (int i = 0; i < size; i++) {
							final Paymodes paymodes = payList.get(i);
							if (Paymodes.isSupportPayType(
									paymodes.getPay_type(),
									paymodes.getCard_type())) { // 过濾APP版本不支持的支付类型
								View view = lepay_cashier_paytype_list
										.findViewWithTag(i);
								Paymodes paymode = payList.get(i);

								RelativeLayout rl = (RelativeLayout) view
										.findViewById(ResourceUtil
												.getIdResource(
														context,
														"lepay_paychannel_item_sendMessage_more_layout"));

								CheckBox checkBox = (CheckBox) view
										.findViewById(ResourceUtil
												.getIdResource(getActivity(),
														"lepay_paychannel_item_checkbox"));
								LinearLayout lepay_unpay_ll = (LinearLayout) view
										.findViewById(ResourceUtil
												.getIdResource(context,
														"lepay_unpay_ll"));
								checkBox.setChecked(false);
								checkBox.setBackgroundResource(ResourceUtil
										.getDrawableResource(context,
												"lepay_checkbox_unchecked"));
								
								String pay_type = paymode.getPay_type();
								String string = paymodes.getCard_type();
								 // In the clicked row, the SMS area shows for pay types 3, 177 and
								 // 180 unless the card type is 2.
								 if (i == index) {
									if (pay_type.equals("3")
											|| "177".equals(pay_type)
											|| "180".equals(pay_type)) {
										if ("2".equals(string)) {//储蓄卡

											rl.setVisibility(View.GONE);
										} else {

											rl.setVisibility(View.VISIBLE);
										}
									}
									
									if("178".equals(pay_type)||"2".equals(string)){
										lepay_unpay_ll.setVisibility(View.VISIBLE);
										lepay_unpayextview.hasVisibile(pay_type);
									}
									if("179".equals(pay_type)){
										lepay_unpay_ll.setVisibility(View.VISIBLE);
										lepay_unpayextview.hasVisibile(pay_type);
									}
									if (pay_type.equals("180")) {
									}
									checkBox.setChecked(true);
									setCheckBoxBG(skinMaps.get("checkedBoxImg"),
											checkBox);
								
									// Continuous-month trades show the auto-renew price for modes
									// 368 and 369 and the trade price for every other mode. For
									// example, a 368 mode with an empty autorenew_price shows the
									// trade price.
									String str = mTradeInfo
											.getIsContinuousmonth();
									if (str != null && str.equals("1")) {
										String pay_type2 = paymode.getPay_type();
										if (pay_type2.equals("368")
												|| "369".equals(pay_type2)) {
											price = paymode
													.getAutorenew_price();

											if (TextUtils.isEmpty(price)) {
												price = mTradeInfo.getPrice();
											}
										} else {
											price = mTradeInfo.getPrice();
										}
										lepay_cashier_moeny
												.setText(TextUtils
														.isEmpty(price) ? "0"
														: price);
									}
								} else {
									if (pay_type.equals("3")
											|| "177".equals(pay_type)) {
										rl.setVisibility(View.GONE);
									}							
									if("178".equals(pay_type)||"2".equals(string)){
										lepay_unpay_ll.setVisibility(View.GONE);
									}
									if("179".equals(pay_type)){
										lepay_unpay_ll.setVisibility(View.GONE);
									}
									if (pay_type.equals("180")) {
										rl.setVisibility(View.GONE);
									}
									checkBox.setChecked(false);
									checkBox.setBackgroundResource(ResourceUtil
											.getDrawableResource(context,
													"lepay_checkbox_unchecked"));
								}
							}
						}
					}
				});
				// Each row's icon is loaded at 40x40 through its own ThreadUtil task.
				ThreadUtil.exec(new Runnable() {

					@Override
					public void run() {
						BitmapUtils.loadBitmap(mNetworkManager, context,
								paymodes.getIcon_url(), 40, 40, itemIcon);
					}
				});
				final String pay_type = paymodes.getPay_type();
				String txt = paymodes.getName();
				// Pay type 4 names are split at spaces: "A B" puts A in the title and B in the
				// card-number line. The name must contain a space, otherwise split[1] is out of
				// range.
				if ("4".equals(pay_type)) {

					if (!TextUtils.isEmpty(txt)) {
						String[] split = txt.split(" ");
						item_title.setText(split[0]);
						item_name.setText(split[1]);
						item_name.setVisibility(View.VISIBLE);
					}
				} else {
					item_name.setVisibility(View.GONE);
					if (TextUtils.isEmpty(txt)) {
						txt = "";
					}
					item_title.setText(txt);
				}

				// A blank title falls back to the description, shown in the secondary colour; a
				// non-blank title replaces the description and is shown in the button colour.
				txt = paymodes.getTitle();
				if (TextUtils.isEmpty(txt) || txt.trim().length() <= 0) {

					txt = paymodes.getDesc();
					item_desc.setText(txt);
					item_desc.setTextColor(Color.parseColor(skinMaps
							.get("paytypeSubColor")));

				} else {

					item_desc
							.setText(txt);
					item_desc.setTextColor(Color.parseColor(skinMaps
							.get("footButtonColor")));
				}
				// Hidden modes still get a row, but it is gone and marked through the checkbox
				// tag, so the others row can hide it again when collapsing.
				if ("0".equals(paymodes.getDisplay())) {
					payItem.setVisibility(View.GONE);
					item_checkBox.setTag(true);
				}

				lepay_cashier_paytype_list.addView(payItem);
			}
		}
		// Preselects the first row, which after sorting is a shown mode if any exist. Types 3 and
		// 180 need an SMS code first, so they stay unchecked and next gets -1, which forces an
		// explicit tap.
		if (lepay_cashier_paytype_list.getChildCount() > 0) {
			View view = lepay_cashier_paytype_list.getChildAt(0);
			final CheckBox item_checkBox = (CheckBox) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_paychannel_item_checkbox"));
			// The row tag, not the child position, indexes payList, because unsupported modes have
			// no row.
			Paymodes paymode = payList.get((Integer) view.getTag());
			if (paymode.getPay_type().equals("3")) {
				item_checkBox.setChecked(false);
				item_checkBox.setBackgroundResource(ResourceUtil
						.getDrawableResource(context, "lepay_checkbox_unchecked"));
				lepay_cashier_next.setTag(-1);

			} else if (paymode.getPay_type().equals("180")) {
				item_checkBox.setChecked(false);
				item_checkBox.setBackgroundResource(ResourceUtil
						.getDrawableResource(context, "lepay_checkbox_unchecked"));
				lepay_cashier_next.setTag(-1);
			} else {
				item_checkBox.setChecked(true);
				setCheckBoxBG(skinMaps.get("checkedBoxImg"), item_checkBox);
				lepay_cashier_next.setTag(view.getTag());
				selectItemView = view;
			}
			// For continuous-month trades whose first row is 368 or 369, the starting price is the
			// auto-renew price, or else the trade price; any other case shows price, with a
			// missing price shown as 0.
			String str = mTradeInfo.getIsContinuousmonth();
			if (str != null && str.equals("1") && (paymode.getPay_type().equals("368") || "369".equals(paymode.getPay_type()))) {
				String string = paymode.getAutorenew_price();
				price = TextUtils.isEmpty(string) ? mTradeInfo.getPrice() : string;
				lepay_cashier_moeny.setText(price);
			} else {
				lepay_cashier_moeny.setText(TextUtils.isEmpty(price) ? "0" : price);
			}

		}
		// The others row and the continuous-month row are added after all mode rows, so they are
		// always the last children.
		if (hasFilterType) {
			lepay_cashier_paytype_list.addView(inflaterOthersView());
		}

		String str = mTradeInfo.getIsContinuousmonth();
		if (str != null && str.equals("1")) {
			lepay_cashier_paytype_list.addView(inflaterContinuousmontView());
		}
	}

	/**
	 * 获取底部 其他支付
	 */
	private View inflaterOthersView() {
		// Builds the expander row that shows or hides the display "0" modes. The row's own tag
		// records whether it is open: opening shows every child, and closing hides the children
		// whose checkbox tag is true.
		View inflate = View.inflate(context, ResourceUtil.getLayoutResource(
				context, "lepay_cashier_paychannel_other"), null);
		inflate.setBackgroundColor(Color.parseColor(skinMaps
				.get("contentBackColor")));
		ImageView iconView = (ImageView) inflate.findViewById(ResourceUtil
				.getIdResource(context, "lepay_paychannel_item_icon"));
		TextView titleView = (TextView) inflate
				.findViewById(ResourceUtil.getIdResource(context,
						"lepay_paychannel_item_title"));
		final ImageView arrawicon = (ImageView) inflate
				.findViewById(ResourceUtil.getIdResource(context,
						"lepay_cashier_paytype_other_selector_icon"));
		arrawicon.setImageResource(ResourceUtil.getDrawableResource(context,
				"icon_down"));

		iconView.setImageResource(ResourceUtil.getDrawableResource(context,
				"lepay_icon_more"));
		titleView.setText(ResourceUtil.getStringResource(context,
				"lepay_ohters_paytype"));
		final String multText = titleView.getText().toString();
		titleView.setTextColor(
                Color.parseColor(skinMaps.get("paytypeColor")));
		inflate.setTag(false);
		final View othersView = inflate;
		inflate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasOpen = (Boolean) v.getTag();
				if (hasOpen) {
					arrawicon.setImageResource(ResourceUtil.getDrawableResource(
							context, "icon_down"));
					int childCount = lepay_cashier_paytype_list.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = lepay_cashier_paytype_list.getChildAt(i);
						CheckBox checkBox = (CheckBox) child
								.findViewById(ResourceUtil.getIdResource(
										getActivity(),
										"lepay_paychannel_item_checkbox"));
						// Rows without this checkbox, such as the continuous-month footer, are
						// left as they are.
						if (checkBox != null) {
							boolean hasSelected = (Boolean) checkBox.getTag();
							if (hasSelected)
								child.setVisibility(View.GONE);
							else
								child.setVisibility(View.VISIBLE);
						}
					}
					othersView.setTag(false);
				} else {
					arrawicon
							.setImageResource(ResourceUtil.getDrawableResource(
									context, "icon_up"));
					int childCount = lepay_cashier_paytype_list.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = lepay_cashier_paytype_list.getChildAt(i);
						child.setVisibility(View.VISIBLE);
					}

					othersView.setTag(true);

					LePayAgnesManger.getInstance().addClick_version_pay("1.1",
							"0", multText, null, null);
				}
			}
		});
		// Two clicks open and then close the expander, leaving it collapsed with the down arrow
		// and the hidden modes gone. The row is not attached yet, so the loops act only on the
		// mode rows already added.
		inflate.performClick();
		inflate.performClick();
		return inflate;
	}

	/**
	 * 获取底部 连续包月 view
	 * 
	 * @return
	 */
	private View inflaterContinuousmontView() {
		// Builds the continuous-month footer: a protocol link that opens ProtocolActivity with a
		// fixed title and page, and the agreement checkbox that the next button requires to be
		// ticked.
		View inflate = View.inflate(context, ResourceUtil.getLayoutResource(
				context, "lepay_cashier_paychannel_continuousmonth"), null);
		TextView protocol = (TextView) inflate.findViewById(ResourceUtil
				.getIdResource(context, "lepay_continuous_month_tx"));
		protocol.setTextColor(
                Color.parseColor(skinMaps.get("protocolColor")));
		protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProtocolActivity.class);
				intent.putExtra("title", "连续包月服务协议");
				intent.putExtra("key_url",
						"http://cms.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad");
				startActivity(intent);
			}
		});
		// Kept in a field because the next-button listener reads it; it is non-null only once this
		// row has been built.
		lepay_continuous_monthly_checkbox = (CheckBox) inflate
				.findViewById(ResourceUtil.getIdResource(context,
						"lepay_continuous_monthly_checkbox"));
		lepay_continuous_monthly_checkbox
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click only swaps the checkbox background; the next button reads the
						// checked state itself.
						if (lepay_continuous_monthly_checkbox.isChecked()) {
							lepay_continuous_monthly_checkbox
									.setBackgroundResource(ResourceUtil
											.getDrawableResource(context,
													"lepay_icon_select_after"));
						} else {
							lepay_continuous_monthly_checkbox
									.setBackgroundResource(ResourceUtil
											.getDrawableResource(context,
													"lepay_icon_select_before"));
						}
					}
				});
		return inflate;
	}

	/**
	 * Attaches result callbacks to the Alipay wrapper and to the WeChat singleton. Alipay status
	 * 9000 starts an order poll with runCount reset, 4000 shows the install hint, and any other
	 * status is shown as failure. A WeChat errCode of 0 is reported as success at once, with no
	 * order query.
	 */
	private void payCallBacks() {
		// 支付宝
		if (this.mAliPay != null)
			this.mAliPay.setAliPayCallback(new AliPayCallback() {
				@Override
				public void aliPayCalledBack(String resultInfo) {
					LOG.logI("支付宝" + resultInfo);
					lepay_cashier_next.setClickable(true);
					progressBar.setVisibility(View.GONE);
					AliPayResult aliPayResult = new AliPayResult(getActivity(), resultInfo);
					String staus = aliPayResult.getStaus();
					if (TextUtils.equals(staus, "9000")) {
						runCount = 0;
						visablePanel(true);
						String lepay_order_no = mTradeInfo.getLepay_order_no();
						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						validOrderState(lepay_order_no, merchant_business_id, null, false, null);
					} else {
						if (TextUtils.equals(staus, "4000")) {// 判断是否安装支付宝钱包
							ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");// 直接提示
						} else {
							String result = aliPayResult.getResult();
							cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result);
						}
					}
				}
			});
		// 微信
		if (this.mWxPay != null) {
			this.mWxPay.setCallback(new WXPayCallback() {
				@Override
				public void wxPayCallback(BaseResp resp) {

					lepay_cashier_next.setClickable(true);
					progressBar.setVisibility(View.GONE);
					// The failure text falls back to 支付失败 when the SDK gives no errStr.
					if (resp.errCode != 0) {
						cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr);
					} else {
						hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
					}
				}
			});
		}
	}

	/**
	 * Callbacks are set again on each start, so after a return from another screen they still
	 * point at this fragment.
	 */
	@Override
	public void onStart() {
		super.onStart();
		payCallBacks();
	}

	/**
	 * After the WeChat sign-up callback has set hasWxCallback, returning to the screen polls the
	 * order with runCount at 13, so at most three delayed queries run before failure. If the
	 * failure display calls onRePay, refreshDataCallback, when set, is asked to reload. An
	 * ordinary resume just resets the button and the spinner.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (hasWxCallback) {
			lepay_cashier_next.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);

			// Cleared before polling, so that a later resume does not start a second poll.
			hasWxCallback = false;
			visablePanel(true);
			runCount = 13;
			final String lepay_order_no = this.lepay_order_no;
			final String merchant_business_id = this.merchant_business_id;
			final String query_channel = this.query_channel;
			validOrderState(lepay_order_no, merchant_business_id, query_channel, false, new PayResultCallBack() {

				@Override
				public void onRePay() {
					LOG.logD("onRePay()");
					if (refreshDataCallback != null) {
						refreshDataCallback.onRefresh(true);
					}
				}
			});

		} else {
			lepay_cashier_next.setClickable(true);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * RESULT_OK or result code 19 is reported as paid. With RESULT_OK, request codes 85, 2 and 3
	 * also start an order query with the order number and merchant id fields, and other request
	 * codes call hasShowPaySuccess. Requests 2, 3 and 5 are started on the host activity, so their
	 * results arrive here only if that activity passes them on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LOG.logD("onActivityResult resultCode: " + resultCode + " requestCode:"+ requestCode);
		if (resultCode == Activity.RESULT_OK || resultCode == 19) {// 表示已支付
			hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
		}

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 85) {
				// 通过订单状态来判定
				validOrderState(lepay_order_no, merchant_business_id, null, false, null);
			} else if (requestCode == 2) {
				// 信用卡绑卡支付成功
				validOrderState(lepay_order_no, merchant_business_id, null, false, null);
			} else if (requestCode == 3) {
				// 储蓄卡绑卡支付成功
				validOrderState(lepay_order_no, merchant_business_id, null, false, null);
			} else {
				hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
			}

		}
	}

	/**
	 * Creates a payment order in didCommand, then in didCommandFinishInvokeMainThread hands the
	 * returned content to the matching wallet or starts a poll. The request depends on the mode:
	 * 46 asks for a contract with a return link built from the app's package name, 47 and channel
	 * 57 use quick pay with the bind id, and every other mode uses createPay.
	 */
	private void alipayWxPay(final Paymodes paymodes, final String lepay_order_no, final String merchant_business_id) {
		ThreadUtil.IThreadTask task = new ThreadUtil.IThreadTask() {
			// Default message used if the request throws before returning one; the catch in
			// didCommand marks it with arg1 -1 and a network error text.
			Message msg = new Message();
			@Override
			public void didCommandFinishInvokeMainThread() {
				// arg1 0 is a reply with either a JSON body in obj or, when obj is null, an error
				// message in the data bundle.
				if (msg.arg1 == 0) {
					Object result = msg.obj;
					if (result == null) {
						String errorMsg = msg.getData().getString(Result.ResultConstant.errormsg);
						cardPayHelper.showPayStatus(contextKey,ELePayState.FAILT, errorMsg);
						progressBar.setVisibility(View.GONE);
						return;
					}
					
					JSONObject jsonObject = (JSONObject) result;
					String contentStr = jsonObject.optString("content");
					// The content is URL-decoded before it goes to the wallets; the UnionPay
					// branch passes the raw content instead.
					String orderString = URLDecoder.decode(contentStr);
					alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
					String pay_type = paymodes.getPay_type();
					if ("1".equals(pay_type)) {//支付宝
						mAliPay.pay(getActivity(), orderString);
					} else if ("2".equals(pay_type)) {//微信
						if (mWxPay.isWXAppInstalled()) {
							if (mWxPay.isSupportWXPay()) {
								mWxPay.wxpay(orderString);
							} else {
								progressBar.setVisibility(View.GONE);
								ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_wx_versions_nonsupport")));
							}
						} else {
							progressBar.setVisibility(View.GONE);
							ToastUtils.makeText(context, "您还没安装微信");// 直接提示
						}
					} else if ("4".equals(pay_type)) {//支付宝
						mAliPay.pay(getActivity(), orderString);
					} else if ("46".equals(pay_type)) {
						// For pay type 46, the decoded content is a link opened with ACTION_VIEW,
						// and the result comes back as a broadcast. The receiver is unregistered
						// first in case an earlier attempt left it registered; unregistering one
						// that is not registered throws, and the exception is ignored.
						if (isAppInstalled(context, "com.eg.android.AlipayGphone")) {
							try {
								getActivity().unregisterReceiver(myBroadcastReciver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								IntentFilter it = new IntentFilter();
								// The broadcast action is created once and kept in
								// LepayConfigManager, so later attempts reuse it.
								if (TextUtils.isEmpty(LepayConfigManager.getInstance().getBroadcast())) {
									LepayConfigManager.getInstance().setBroadcast("cn.lepaysdk.alipay.action.broadcast." + mTradeInfo.getMerchant_business_id() + "System.currentTimeMillis()");
								}
								it.addAction(LepayConfigManager.getInstance().getBroadcast());
								getActivity().registerReceiver(myBroadcastReciver, it);
								final Uri uri = Uri.parse(orderString);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_alipay_no_install")));
						}
						progressBar.setVisibility(View.GONE);
					} else if ("47".equals(pay_type)) {//支付宝快捷
						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						runCount = 0;
						// Quick pay 47 opens no wallet app here; the fragment just polls with the
						// returned payment number.
						validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
					} else if ("115".equals(pay_type)) {//银联
						toYinlianPay(contentStr);
					} else if ("57".equals(paymodes.getChannel_id())) {
						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
						runCount = 0;
						validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
					} else if ("189".equals(paymodes.getChannel_id())) {//京东支付
						try {
							// For JD Pay, content must be a JSON object; getJSONObject throws for
							// anything else, and the catch turns that into 支付异常.
							JSONObject content = jsonObject.getJSONObject("content");
							if (content == null) {
								LOG.logE("content is empty.");
								ToastUtils.makeText(context, "支付异常");
								return;
							}
							String appId = content.optString("appId");
							String orderId = content.optString("orderId");
							String merchant = content.optString("merchant");
							String signData = content.optString("signData");

							// optString returns the text null for a JSON null value, so both empty
							// strings and "null" are rejected before the SDK is called.
							if (TextUtils.isEmpty(appId) || "null".equalsIgnoreCase(appId)) {
								LOG.logE("appId is empty.");
								ToastUtils.makeText(context, "支付异常");
								return;
							}
							if (TextUtils.isEmpty(orderId) || "null".equalsIgnoreCase(orderId)) {
								LOG.logE("orderId is empty.");
								ToastUtils.makeText(context, "支付异常");
								return;
							}
							if (TextUtils.isEmpty(merchant) || "null".equalsIgnoreCase(merchant)) {
								LOG.logE("merchant is empty.");
								ToastUtils.makeText(context, "支付异常");
								return;
							}
							if (TextUtils.isEmpty(signData) || "null".equalsIgnoreCase(signData)) {
								LOG.logE("signData is empty.");
								ToastUtils.makeText(context, "支付异常");
								return;
							}

							toJdPay(appId, orderId, merchant, signData);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.makeText(context, "支付异常");
						}

					} else {
						progressBar.setVisibility(View.GONE);
						ToastUtils.makeText(context, "不支持此支付方式");
					}
				} else if (msg.arg1 == 1) {// errcode 1033 时等待短信确认支付
					Bundle data = msg.getData();
					int errcode = 0;
					if (data != null && data.containsKey(Result.ResultConstant.errorcode)) {
						errcode = data.getInt(Result.ResultConstant.errorcode, 0);
					}
					
					// Error 1033 on quick pay 47 saves the payment number and opens the waiting
					// dialog, which lets the user start the poll after replying to the SMS.
					if (errcode == 1033 && "47".equals(paymodes.getPay_type())) {
						try {
							if (msg.obj != null) {
								JSONObject json = (JSONObject) msg.obj;
								alipay_lepay_payment_no = json.optString("lepay_payment_no");
							}
						} catch (EmptyStackException e) {
							e.printStackTrace();
						}
						
						showWaitingDialog();
					} else {
						String errorMsg = msg.getData().getString(Result.ResultConstant.errormsg);
						ToastUtils.makeText(context, errorMsg);
					}
					progressBar.setVisibility(View.GONE);
				} else {
					// Any other arg1, including -1 from a request that threw, shows a generic
					// network toast.
					progressBar.setVisibility(View.GONE);
					String errorMsg = msg.getData().getString(Result.ResultConstant.errormsg);
					ToastUtils.makeText(context, "网络异常");
				}
			}

			@Override
			public void didCommand() {
				try {
					String pay_type = paymodes.getPay_type();
					LOG.logD("didCommand pay_type: " + pay_type + "  channelId: " + paymodes.getChannel_id() + "  bind_id: " + paymodes.getBind_id());
					if ("46".equals(pay_type)) {//支付宝签约
						msg = mNetworkManager.createAlipayContractPay(
								paymodes.getChannel_id(), lepay_order_no, merchant_business_id, ("lepaysdk." + context.getPackageName()
										+ "://lepaysdk_alipayreturn_page"));
					} else if ("47".equals(pay_type)) {//支付宝快捷支付 47
						msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, paymodes.getBind_id());
					} else if ("57".equals(paymodes.getChannel_id())) {//微信快捷支付 channel_id=57
						msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, paymodes.getBind_id());
					} else {
						msg = mNetworkManager.createPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, null, null, null);
					}
				} catch (LePaySDKException e2) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
					e2.printStackTrace();
				}
			}
		};
		ThreadUtil.execUi(task);
        // The analytics click is recorded when the task is queued, before the request result is
        // known.
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "1",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());
	}
	
	private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();
	
	/**
	 * Receives the Alipay contract result broadcast. A success status polls with the saved payment
	 * number, or with the trade's order number when none was saved; any other status shows
	 * failure. The receiver unregisters itself after every delivery.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LepayConfigManager.getInstance().getBroadcast())) {
				// The alipay_trade_status extra must be present, otherwise equals is called on
				// null and throws.
				if (intent.getStringExtra("alipay_trade_status").equals("success")) {
					String merchant_business_id = mTradeInfo.getMerchant_business_id();
					runCount = 0;
					if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
						validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
					} else {
						validOrderState(mTradeInfo.getLepay_order_no(), merchant_business_id, null, false, null);
					}
				} else {
					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
				}
			}
			getActivity().unregisterReceiver(myBroadcastReciver);
		}
	}
	
	/**
	 * Collects every installed package name and checks whether packageName is among them; returns
	 * false when the package list is null.
	 */
	public boolean isAppInstalled(Context context, String packageName) {    
	  PackageManager pm = context.getPackageManager();    
	  List<PackageInfo> packageInfos = pm.getInstalledPackages(0);    
	  List<String> packageNames = new ArrayList<String>();    
	  if (packageInfos != null) {    
	    for (int i = 0; i < packageInfos.size(); i++) {    
	      String packName = packageInfos.get(i).packageName;    
	      packageNames.add(packName);    
	    }    
	  }    
	  return packageNames.contains(packageName);    
	 } 

	/**
	 * Shows a dialog for SMS-confirmed payments that cannot be dismissed by touching outside and
	 * has no close button. Its only button starts a poll with isShowWaitingFail true and runCount
	 * reset.
	 */
	public void showWaitingDialog() {
		View view = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_pay_waiting"), null);

		TextView tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
		TextView tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
		TextView tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));

		tv_state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！");
		tv_stateDes.setText("支付前请不要关闭窗口");
		tv_ok.setText("查看支付结果");

		LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
		builder.setContentView(view);

		final LePayCustomDialog dialog = builder.create();

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String merchant_business_id = mTradeInfo.getMerchant_business_id();
				runCount = 0;
				visablePanel(true);
				validOrderState(alipay_lepay_payment_no, merchant_business_id, null, true, null);
			}
		});

		builder.hideCloseButton();
		dialog.setCanceledOnTouchOutside(false);
		builder.getTv_Title().setVisibility(View.GONE);

		dialog.show();
	}

	/**
	 * 绑卡支付
	 */
	void toBindedCoardPay(final Paymodes paymodes) {
		// Reads the code typed into the selected row, so selectItemView must be set. An empty code
		// stops here with a toast.
		progressBar.setVisibility(View.GONE);
		ClearEditText show = (ClearEditText) selectItemView
				.findViewById(ResourceUtil.getIdResource(getActivity(),
						"lepay_paychannel_item_edit"));
		String payNo = show.getText().toString();
		if (payNo.length() == 0) {
			ToastUtils.makeText(context, "请输入验证码");
			return;
		}

		bindeCardPay(paymodes, payNo, null);
	}

	/**
	 * 请求绑卡支付
	 * 
	 * @param paymodes
	 */
	void requestBindedCardPay(final Paymodes paymodes) {
		// Pay type 180 needs both a typed code and a cardPayInfo from a successful getVerifyCode;
		// if either is missing, next is re-enabled and the method stops.
		progressBar.setVisibility(View.GONE);
		ClearEditText show = (ClearEditText) selectItemView
				.findViewById(ResourceUtil.getIdResource(getActivity(),
						"lepay_paychannel_item_edit"));
		String payNo = show.getText().toString();
		if (payNo.length() == 0) {
			ToastUtils.makeText(context, "请输入验证码");
			lepay_cashier_next.setClickable(true);
			return;
		}
		if (cardPayInfo == null) {
			ToastUtils.makeText(context, "请点击获取验证码");
			lepay_cashier_next.setClickable(true);
			return;
		}
		sendBindeCardPay(payNo);
	}

	/**
	 * 银联绑卡支付
	 */
	void toBindedunPay(final Paymodes paymodes) {
		// Pay type 177 sends the typed code straight to validPayOk, with no separate verify step.
		progressBar.setVisibility(View.GONE);
		ClearEditText show = (ClearEditText) selectItemView
				.findViewById(ResourceUtil.getIdResource(getActivity(),
						"lepay_paychannel_item_edit"));
		String payNo = show.getText().toString();
		if (payNo.length() == 0) {
			ToastUtils.makeText(context, "请输入验证码");
			return;
		}

		bindunPayCardPay(paymodes, null, payNo);
	}
	
	/**
	 * Passes the order id, merchant, app id and signature from the create-pay reply to the JD Pay
	 * SDK's author call.
	 */
	void toJdPay(String appId, String orderId, String merchant, String signData) {
		new JDPayAuthor().author(getActivity(), orderId, merchant, appId, signData);
	}

	/**
	 * Opens the pay-for-another screen by class name with the mode, trade, context key and config;
	 * its result returns to onActivityResult with request code 13.
	 */
	void toAnotherPay(Paymodes paymodes) {
		progressBar.setVisibility(View.GONE);
		Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.PayforAnotherActivity");
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		intent.putExtra("lepay_config", config);
		startActivityForResult(intent, 13);
	}

	/**
	 * Helper for every card request and order query; it is null until initCardPayHelper runs in
	 * onActivityCreated.
	 */
	CardPayHelper payHelper;

	void initCardPayHelper() {
		payHelper = new CardPayHelper(context, contextKey);
	}

	/**
	 * Builds the code request from the selected row's mode, looked up by the row tag in the
	 * re-sorted list, with change set to "1". selectItemView must not be null.
	 */
	PayCard createGetVerifyCodeParams() {
		Paymodes paymodes = displayPaymodesList().get(
				(Integer) selectItemView.getTag());
		String lepay_order_no = mTradeInfo.getLepay_order_no();
		String merchant_business_id = mTradeInfo.getMerchant_business_id();
		PayCard payCardInfo = new PayCard();
		payCardInfo.setLepay_order_no(lepay_order_no);
		payCardInfo.setMerchant_business_id(merchant_business_id);
		payCardInfo.setCardno(paymodes.getCard_no());
		payCardInfo.setPhone(paymodes.getPhone_no());
		payCardInfo.setBind_id(paymodes.getBind_id());
		payCardInfo.setChannel_id(paymodes.getChannel_id());
		payCardInfo.setChange("1");
		payCardInfo.setSign(paymodes.getSign());
		return payCardInfo;
	}

	/**
	 * Code session returned by getVerifyCode. sendVerifyCode requires it and clears it after every
	 * validation attempt, so each retry needs a new code.
	 */
	private CardPayInfo cardPayInfo;

	/**
	 * Requests an SMS code: getVerifyCode when isSendCode is true (pay type 180) and checkCode
	 * otherwise. On success, selectItemView becomes the row with a running countdown, the
	 * 60-second timer starts, and the reply is kept in cardPayInfo or sendby respectively. On
	 * failure the server's description is shown.
	 */
	void checkCode(final boolean isSendCode) {
		PayCard payCardInfo = createGetVerifyCodeParams();
		mProgressDialog.show();
		if (isSendCode) {
			payHelper.getVerifyCode(payCardInfo, null,
					new TaskListener<String>() {
						@Override
						public void onPreExcuete() {

						}

						public void onFinish(
								TaskResult<String> result) {
							mProgressDialog.hide();
							if (result.isOk()) {
								hasSendMesageItemView = selectItemView;
								startTimer();
								cardPayInfo = CardPayInfo
										.fromJson(result.getResult());
							} else {
								cardPayHelper.showPayStatus(contextKey,
										ELePayState.FAILT, result.getDesc());
							}
						}
					});
		} else {
			payHelper.checkCode(payCardInfo,
					new TaskListener<String>() {
						@Override
						public void onPreExcuete() {

						}

						public void onFinish(
								TaskResult<String> result) {
							mProgressDialog.hide();
							if (result.isOk()) {
								hasSendMesageItemView = selectItemView;
								startTimer();
								sendby = result.getResult();
							} else {
								cardPayHelper.showPayStatus(contextKey,
										ELePayState.FAILT, result.getDesc());
							}

						}
					});
		}
	}

	/**
	 * 银联绑卡支付
	 */
	void bindunPayCardPay(final Paymodes paymodes, String lepayOrderNo,
			final String payNo) {
		// Pay type 177: shows the busy panel and pays directly with the typed code.
		final String lepay_order_no = mTradeInfo.getLepay_order_no();
		final String merchant_business_id = mTradeInfo
				.getMerchant_business_id();
		final String phone_no = paymodes.getPhone_no();
		visablePanel(true);
		validPayOk(paymodes.getChannel_id(), lepay_order_no,
				merchant_business_id, payNo, payNo);
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "1",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());
	}

	/**
	 * 绑卡支付及绑卡短信支付
	 * 
	 * @param paymodes
	 * @param payNo
	 * @param dd_vertify_code
	 */
	void bindeCardPay(final Paymodes paymodes, String payNo,
			final String dd_vertify_code) {
		// Pay type 3 with a typed code: queryVerifyCode first checks the code together with
		// sendby, and validPayOk pays only if that check succeeds.
		final String lepay_order_no = mTradeInfo.getLepay_order_no();
		final String merchant_business_id = mTradeInfo
				.getMerchant_business_id();
		final String phone_no = paymodes.getPhone_no();
		visablePanel(true);
		queryVerifyCode(lepay_order_no, merchant_business_id, phone_no,
				payNo, dd_vertify_code);
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "1",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());
	}

	/**
	 * Pay type 180: shows the busy panel and validates the code against cardPayInfo. The analytics
	 * record reads the paymodes field set in onItemSelectedClick.
	 */
	void sendBindeCardPay(String payNo) {
		visablePanel(true);
		sendVerifyCode(payNo);
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "1",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());
	}

	/**
	 * 查询绑卡支付
	 * 
	 * @param lepay_order_no
	 * @param merchant_business_id
	 * @param phoneNo
	 * @param verifycode
	 * @param dd_vertify_code
	 */
	void queryVerifyCode(final String lepay_order_no,
			final String merchant_business_id, final String phoneNo,
			final String verifycode, final String dd_vertify_code) {
		// A failed check shows the server's text and removes the busy panel; a successful one
		// reuses the same code for payment.
		payHelper.queryVerifyCode(lepay_order_no, merchant_business_id, phoneNo,
				verifycode, sendby, new TaskListener<Void>(){

					@Override
					public void onPreExcuete() {
						
					}

					@Override
					public void onFinish(TaskResult<Void> result) {
						if (result.isOk()) {
							// The channel comes from the paymodes field, that is, the last mode
							// passed to onItemSelectedClick.
							String channel_id = paymodes.getChannel_id();
							validPayOk(channel_id, lepay_order_no,
									merchant_business_id, verifycode,
									dd_vertify_code);
						} else {
							ToastUtils
									.makeText(context, result.getDesc());
							visablePanel(false);
						}

					}
				});
	}

	/**
	 * 校验短信验证码并支付
	 */
	void sendVerifyCode(String payNo) {
		// The trade's business id and order number are set on cardPayInfo before validation.
		if (cardPayInfo == null) {
			ToastUtils.makeText(context, "请点击发送验证码");
			lepay_cashier_next.setClickable(false);
			return;
		}
		cardPayInfo.setBizId(mTradeInfo.getMerchant_business_id());
		cardPayInfo.setLePayOrderNo(mTradeInfo.getLepay_order_no());
		payHelper.validateCode(cardPayInfo, null, payNo,
				new TaskListener<Void>(){

					@Override
					public void onPreExcuete() {
						
					}

					@Override
					public void onFinish(TaskResult<Void> result) {
						if (result.isOk()) {

							runCount = 0;
							String lepay_order_no = mTradeInfo
									.getLepay_order_no();
							// For channel 201, the validation reply's description holds the order
							// number to poll. An empty value, or any other channel, falls back to
							// the trade's order number.
							if (cardPayInfo.getChannelId() == 201) {
								lepay_order_no = result
										.getDesc();
							}
							lepay_order_no = TextUtils
									.isEmpty(lepay_order_no) ? mTradeInfo
									.getLepay_order_no() : lepay_order_no;
							validOrderState(
									lepay_order_no,
									merchant_business_id, null,
									false, null);
						} else {
							String desc = result.getDesc();
							desc = TextUtils.isEmpty(desc) ? "支付失败"
									: desc;
							cardPayHelper.showPayStatus(contextKey,
									ELePayState.FAILT, desc);
							visablePanel(false);
						}
						// Cleared whatever the outcome, and next is re-enabled, so the next
						// attempt must request a new code.
						cardPayInfo = null;
						lepay_cashier_next.setClickable(true);
					}
				});
	}

	/**
	 * 绑卡支付，绑卡支付验证码并支付
	 * 
	 * @param dd_vertify_code
	 */
	void validPayOk(final String channelId, final String lepay_order_no,
			final String merchant_business_id, final String verifycode,
			final String dd_vertify_code) {
		// Pays with the code and sendby. On success it polls with the payment number and business
		// id from the reply, not the trade's, with runCount reset. On failure it hides the panel
		// and shows the server's text or 支付失败.
		payHelper.pay(channelId, lepay_order_no, merchant_business_id,
				verifycode, dd_vertify_code, sendby,
				new TaskListener<JSONObject>(){

					@Override
					public void onPreExcuete() {
						
					}

					public void onFinish(TaskResult<JSONObject> result) {
						if (result.isOk()) {
							JSONObject data = result.getResult();
							String lepay_payment_no = data
									.optString("lepay_payment_no");
							String merchant_business_id1 = data
									.optString("merchant_business_id");
							runCount = 0;
							validOrderState(lepay_payment_no,
									merchant_business_id1, (String) null,
									false, null);
						} else {
							visablePanel(false);
							String desc = result
									.getDesc();
							desc = TextUtils.isEmpty(desc) ? "支付失败"
									: desc;
							payHelper
									.showPayStatus(contextKey,
											ELePayState.FAILT, desc);
						}

					}
				});
	}

	/**
	 * Runs one order-state query. Success reports OK with the shown price. Error 2005 schedules
	 * another query through getOrderStateTimerTask and keeps the busy panel up. Any other error
	 * shows failure with the server's text, unless payHelper.hasToast is set, and then hides the
	 * panel. payResultCallBack is passed on to the failure display.
	 */
	void validOrderState(final String lepay_order_no,
			final String merchant_business_id, final String channel_id, final boolean isShowWaitingFail, final PayResultCallBack payResultCallBack) {
		payHelper.queryOrderState(lepay_order_no, merchant_business_id, channel_id, new TaskListener<Bundle>(){

			@Override
			public void onPreExcuete() {
				
			}

			@Override
			public void onFinish(TaskResult<Bundle> result) {
				if (result.isOk()) {
					visablePanel(false);
					hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
				} else {
					Bundle data = result.getResult();
					// On failure, result.getResult() must be a non-null bundle.
					if (data.containsKey(Result.ResultConstant.errorcode)) {
						int errorcodeInt = data.getInt(Result.ResultConstant.errorcode);
						if (errorcodeInt == 2005) {// 稍后重新查询
							getOrderStateTimerTask(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, payResultCallBack);
							return;
						} else if (errorcodeInt == 1029) {
							if (payHelper.hasToast == false) {
								String desc = result.getDesc();
								payHelper.showPayStatus(contextKey, ELePayState.FAILT, desc, payResultCallBack);
							}
						} else {
							if (payHelper.hasToast == false) {
								String desc = result.getDesc();
								payHelper.showPayStatus(contextKey, ELePayState.FAILT, desc, payResultCallBack);
							}
						}
					} else {
						if (payHelper.hasToast == false) {
							String desc = result.getDesc();
							payHelper.showPayStatus(contextKey, ELePayState.FAILT, desc, payResultCallBack);
						}
					}

					visablePanel(false);
				}
			}
		});
	}

	/**
	 * Shows or hides three things together: the overlay that blocks the page, the spinner and the
	 * progress dialog.
	 */
	void visablePanel(boolean show) {
		LOG.logI("visablePanel＝" + show);
		if (show == false) {
			lepay_cashier_payload_layer.setVisibility(View.GONE);
			lepay_cashier_payload_layer.setFocusable(false);
			progressBar.setVisibility(View.GONE);
			mProgressDialog.dismiss();
		} else {
			lepay_cashier_payload_layer.setVisibility(View.VISIBLE);
			lepay_cashier_payload_layer.setFocusable(true);
			progressBar.setVisibility(View.VISIBLE);
			mProgressDialog.show();
		}

	}

	/**
	 * 信用卡绑卡支付
	 */
	void toCreditCardPay(final Paymodes paymodes) {
        // Credit-card screen for pay type 31, started on the host activity with request code 2.
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());

        Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.OldCreditCardPayActivity");
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		getActivity().startActivityForResult(intent, 2);
	}
	
	/**
	 * Credit-card screen chosen after the card check in onPay; it carries the card info and config
	 * and uses the same request code 2. The analytics record reads the paymodes field.
	 */
	void toCreditCardPay(final CardTypeInfo cardTypeInfo) {
		LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
				lepay_cashier_next.getText().toString(), paymodes.getPay_type(),
				paymodes.getName());

		Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.CreditCardPayActivity");
		intent.putExtra("PARAM_CARDINFO", cardTypeInfo);
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		intent.putExtra("lepay_config", config);
		getActivity().startActivityForResult(intent, 2);
	}

	/**
	 * 储蓄卡绑卡支付
	 */
	void toDeditCardPay(final Paymodes paymodes) {
        // Debit-card screen for pay type 32, started on the host activity with request code 3.
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getName());

        Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.OldDebitCardPayActivity");
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		getActivity().startActivityForResult(intent, 3);
	}
	
	/**
	 * Debit counterpart of the card-check path; it puts the card info under PARAM_CARD_INFO and
	 * uses request code 3.
	 */
	void toDeditCardPay(final CardTypeInfo cardTypeInfo) {
		LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
				lepay_cashier_next.getText().toString(), paymodes.getPay_type(),
				paymodes.getName());

		Intent intent = new Intent().setClassName(context, "com.letv.lepaysdk.activity.DebitCardPayActivity");
		intent.putExtra("PARAM_CARD_INFO", cardTypeInfo);
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		intent.putExtra("lepay_config", config);
		getActivity().startActivityForResult(intent, 3);
	}

	/**
	 * 跳到页面支付
	 */
	void toHBZFPay(final Paymodes paymode) {
        // Pay type 4 opens FragmentContainerActivity with PayTypeTAG "4", using request code 5 on
        // the host activity.
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
                lepay_cashier_next.getText().toString(), paymode.getPay_type(), paymode.getName());

        Intent intent = new Intent(context, FragmentContainerActivity.class);
		intent.putExtra("PaymodesTAG", paymode);
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("PayTypeTAG", "4");
		intent.putExtra("lepay_context", contextKey);
		getActivity().startActivityForResult(intent, 5);
	}

	/**
	 * 跳转到银联支付
	 */
	void toYinlianPay(String orderInfo) {
		// Starts the UnionPay SDK with the order content and Constants.YinLian.serverMode; empty
		// content stops with 支付异常.
		if (TextUtils.isEmpty(orderInfo)) {
			ToastUtils.makeText(context, "支付异常");
			return;
		}
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
                lepay_cashier_next.getText().toString(), paymodes.getPay_type(), paymodes.getPay_type());
        UPPayAssistEx
				.startPay(context, null, null, orderInfo, Constants.YinLian.serverMode);
	}

	/**
	 * Pay types 368 and 369 open PhoneBillPayPreActivity with the mode, trade and config; the
	 * result returns with request code 9.
	 */
	void toPhoneBillPrePay(final Paymodes paymode) {
        LePayAgnesManger.getInstance().addClick_version_pay("1.2", "3",
                lepay_cashier_next.getText().toString(), paymode.getPay_type(), paymode.getName());

        Intent intent = new Intent(context, PhoneBillPayPreActivity.class);
		intent.putExtra("PaymodesTAG", paymode);
		intent.putExtra("PayTypeTAG", paymode.getPay_type());
		intent.putExtra("TradeinfoTAG", mTradeInfo);
		intent.putExtra("lepay_context", contextKey);
		intent.putExtra("lepay_config", config);
		startActivityForResult(intent, 9);
	}

	/**
	 * Drives the SMS button of the row stored in hasSendMesageItemView. Each tick disables the
	 * button and shows the whole seconds left; for example, 42300 ms left shows 42 followed by the
	 * seconds suffix. onFinish restores the button and texts and clears the field, so a new code
	 * can be requested. Exceptions, such as a null row, are caught and logged.
	 */
	private class MessageCountTimer extends CountDownTimer {

		public MessageCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			try {
				Button liButton = (Button) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_bt_checkcode"));
				liButton.setEnabled(true);
				liButton.setClickable(true);
				liButton.setText(ResourceUtil.getStringResource(context,
						"lepay_creditCards_getcheckcode"));
				liButton.setBackgroundResource(ResourceUtil
						.getDrawableResource(context, "lepay_count_sms"));
				
				TextView liTextView = (TextView) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_tips1"));
				liTextView.setText("请向手机");
				 liTextView = (TextView) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_tips3"));
				liTextView.setText("发送短信，点击获取验证码");
				
				// Clearing this field is what lets the send button in createViews request a code
				// again.
				hasSendMesageItemView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				Button liButton = (Button) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_bt_checkcode"));
				liButton.setEnabled(false);
				liButton.setBackgroundResource(ResourceUtil
						.getDrawableResource(context, "lepay_count_sms_gray"));
				liButton.setText(millisUntilFinished / 1000
						+ getResources().getString(
								ResourceUtil.getStringResource(context,
										"tip_seconds_later")));
				liButton.setClickable(false);
				TextView liTextView = (TextView) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_tips1"));
				liTextView.setText("已向手机");
				liTextView = (TextView) hasSendMesageItemView
						.findViewById(ResourceUtil.getIdResource(context,
								"lepay_paychannel_item_sendMessage_tips3"));
				liTextView.setText("发送短信，请输入验证码");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call creates a new 60000 ms timer that ticks every 1000 ms; the field keeps only the
	 * latest one, for onDestroy.
	 */
	void startTimer() {
		mMessageTimer = new MessageCountTimer(60000 * 1, 1000);
		mMessageTimer.start();
	}

	/**
	 * Cancels the countdown, drops pending queries from handler, unregisters the Alipay receiver
	 * (which throws if it is not registered, and is caught) and dismisses the dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMessageTimer != null)
			mMessageTimer.cancel();
		handler.removeCallbacksAndMessages(null);
		try {
			getActivity().unregisterReceiver(myBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressDialog.dismiss();
	}

	/*
	 * getOrderState Task
	 */
	void getOrderStateTimerTask(final String lepay_order_no,
			final String merchant_business_id, final String channel_id,
			final boolean isShowWaitingFail, final PayResultCallBack payResultCallBack) {

		// Posts another query 2000 ms later, or reports failure once runCount exceeds 15. Starting
		// from runCount 0 that allows 16 delayed queries, about 32 s of waiting; starting from 13
		// it allows three.
		Runnable r = new Runnable() {

			@Override
			public void run() {

				if (runCount > 15) {
					mProgressDialog.hide();
					if (isShowWaitingFail) {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败", payResultCallBack);
					} else {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败",payResultCallBack);
					}

					return;
				}
				validOrderState(lepay_order_no, merchant_business_id,
						channel_id, isShowWaitingFail, payResultCallBack);
				// runCount increases by one after each posted query is sent.
				runCount += 1;
			}
		};
		handler.postDelayed(r, 2000L);
	}

	/**
	 * Recolours the page from the trade's skin map; every key used must exist and hold a colour
	 * that Color.parseColor can read, otherwise it throws.
	 */
	@Override
	public void reInitSkin() {
		Map<String, String> skinMaps = mTradeInfo.getSkinMaps();
		((View) lepay_cashier_sview.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
		lepay_cashier_trade_area.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
		lepay_actionbar_main_title.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
		lepay_cashier_moeny_title.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
		lepay_cashier_moeny_union.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
		lepay_cashier_moeny.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));
		lepay_no_title.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
		lepay_cashier_trade_no.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
		// 设置下一的背景及字体颜色
		lepay_cashier_next.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
		((View) lepay_cashier_moeny.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("footPriceColor")));
		rl_leypay_ok.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
	}

	/**
	 * Loads the checkbox image at 20x20 into v through ThreadUtil.exec.
	 */
	void setCheckBoxBG(final String img, final View v) {
		ThreadUtil.exec(new Runnable() {

			@Override
			public void run() {
				BitmapUtils.loadBitmapTB(mNetworkManager, context, img, 20, 20, v);
			}
		});
	}

	/**
	 * Last step for both success and failure: hides the busy panel, then shows the state inside
	 * the SDK when config.hasShowPaySuccess is set. Otherwise it ends the pay session through
	 * LePay and sets RESULT_OK carrying the state and the description.
	 */
	private void hasShowPaySuccess(String contextKey, ELePayState state, String desc, PayResultCallBack back) {
		visablePanel(false);
		if (config.hasShowPaySuccess) { // 内部显示支付结果
			cardPayHelper.showPayStatus(contextKey, state, desc, back);
		} else {
			LePay.getInstance(getActivity()).finishPay(contextKey, state, desc);
			setResult(Activity.RESULT_OK, state, desc);
		}
	}

	/**
	 * WeChat sign-up: requests a sign-up link of type wx, keeps the returned order number and
	 * query channel in fields, and opens WeChat with the url and sdk_appid. The callback only sets
	 * hasWxCallback and shows the busy panel; onResume polls the order.
	 */
	private void wxQianyue(final String channelId, final String lepayOrderNo, final String merchantBusinessId) {
		ThreadUtil.IThreadTask task = new ThreadUtil.IThreadTask() {
			Message msg = new Message();

			@Override
			public void didCommandFinishInvokeMainThread() {
				if (msg.arg1 == 0) {
					Object result = msg.obj;
					if (result == null) {
						String errorMsg = msg.getData().getString(Result.ResultConstant.errormsg);
						ToastUtils.makeText(context, errorMsg);
						return;
					} else {
						JSONObject resultStr = (JSONObject) result;
						String orderString = resultStr.optString("url");
						String appId = resultStr.optString("sdk_appid");
						lepay_order_no = resultStr.optString("lepay_order_no");
						query_channel = resultStr.optString("query_channel");
						String bindId = resultStr.optString("bind_id");
						mTradeInfo.getMerchant_business_id();
						LOG.logI("qianyue :" + orderString);
						// An empty url leaves nothing to open, which is shown as 数据错误.
						if (!TextUtils.isEmpty(orderString)) {
							if (mWxPay.isWXAppInstalled()) {
								progressBar.setVisibility(View.GONE);
								if (mWxPay.isSupportWXPay()) {
									mWxPay.wxQianyue(orderString, appId, new WXQuikPayCallback() {
										
										@Override
										public void onPayed(boolean isSuccess) {
											hasWxCallback = true;
											// 回到页面时查询订单状态
											visablePanel(true);
											runCount = 0;
										}
									});
								} else {
									ToastUtils.makeText(
											context,
											getString(ResourceUtil
													.getStringResource(
															getActivity(),
															"lepay_activity_wx_versions_nonsupport")));
								}
							} else {
								progressBar.setVisibility(View.GONE);
								ToastUtils.makeText(context, "您还没安装微信");// 直接提示
							}
						} else {
							progressBar.setVisibility(View.GONE);
							ToastUtils.makeText(getActivity(), "数据错误");// 直接提示
						}
					}
				} else {
					// Any failure, including the network error from didCommand, shows a generic
					// 支付失败.
					progressBar.setVisibility(View.GONE);
					String errorMsg = msg.getData().getString(Result.ResultConstant.errormsg);
					payHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
				}
			}

			@Override
			public void didCommand() {
				try {
					msg = mNetworkManager.createWxQianyue(channelId, lepayOrderNo, merchantBusinessId, "wx");
				} catch (LePaySDKException e2) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
					e2.printStackTrace();
				}
			}
		};
		ThreadUtil.execUi(task);
	}

	/**
	 * Asks the user to confirm quick pay. Cancel just closes the dialog; confirm shows the spinner
	 * and sends the request through alipayWxPay.
	 */
	private void quikePay(final Paymodes paymodes, final String lepayOrderNo, final String merchantBusinessId) {
		progressBar.setVisibility(View.GONE);
		final SelectDialog selectDialog = new SelectDialog(getActivity());
		selectDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		selectDialog.setPositiveButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				progressBar.setVisibility(View.VISIBLE);
				alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
			}
		});
		selectDialog.show();
	}

	/**
	 * Set by the host; onResume calls onRefresh(true) when a failed WeChat sign-up poll offers
	 * repay. It may be null.
	 */
	public RefreshDataCallback refreshDataCallback;

	public void setRefreshDataCallback(RefreshDataCallback refreshDataCallback) {
		this.refreshDataCallback = refreshDataCallback;
	}

	/**
	 * Pays through the selected row's UPPayExtView. The loop listener starts a poll with runCount
	 * reset when the view reports a payment number. For pay type 179 the view checks the card
	 * first: code 10000 with 储蓄卡 goes to the debit screen, code 10000 with 信用卡 to the credit
	 * screen, and any other type or code shows a toast.
	 */
	void onPay() {
		progressBar.setVisibility(View.GONE);
		UPPayExtView lepay_unpayextview = (UPPayExtView) selectItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_unpayextview"));
		
		lepay_unpayextview.setOnPayResultListener(new OnPayResultListener() {
			@Override
			public void loop(String lepayPaymentNo, String merchantBusinessId, String channelId) {
				LOG.logD("loop");
				visablePanel(true);
				runCount = 0;
				validOrderState(lepayPaymentNo, merchantBusinessId, channelId, false, null);
			}
		});
		if ("179".equals(paymodes.getPay_type())) {// 银联在线
			lepay_unpayextview.setOnCheckCardTypeListener(new CheckCardTypeListener(){
			
				@Override
				public void onCheckResult(JSONObject response) {
					lepay_cashier_next.setClickable(true);
					if (response == null) {
						return;
					}
					CardTypeInfo cardTypeInfo = CardTypeInfo.fromJsonObject(response);
					if ("10000".equalsIgnoreCase(cardTypeInfo.getCode())) {
						if ("储蓄卡".equalsIgnoreCase(cardTypeInfo.getCardType())) {
							toDeditCardPay(cardTypeInfo);
						} else if ("信用卡".equalsIgnoreCase(cardTypeInfo.getCardType())) {
							toCreditCardPay(cardTypeInfo);
						} else {
							ToastUtils.makeText(context, "不能识别卡类型：" + cardTypeInfo.getCardType());
						}
					} else {
						ToastUtils.makeText(context, cardTypeInfo.getMsg() + "");
					}
				}
			
			});
		}
		lepay_unpayextview.onPay();
	}
	
	/**
	 * Public entry point for polling a UnionPay result. It uses lepay_payment_no if given,
	 * otherwise the order number field, together with the business id field, and resets runCount.
	 */
	public void unPayvalidOrderState(final String lepay_payment_no) {
		runCount = 0;
		visablePanel(true);
		LOG.logD("lepay_payment_no: " +lepay_payment_no+" merchant_business_id: " +merchant_business_id+" lepay_order_no:" +lepay_order_no);
		String lepay_order_no1 = TextUtils.isEmpty(lepay_payment_no)?lepay_order_no:lepay_payment_no;
		validOrderState(lepay_order_no1, merchant_business_id, null, false, null);
	}
}
