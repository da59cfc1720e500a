/*
 * Card quick-payment form embedded in a LinearLayout: it inflates its own layout, finds its fields
 * by resource name, and attaches listeners that switch hint texts as the user types. The host must
 * call initialize() with the context key, Paymodes and TradeInfo before hasVisibile() or onPay(),
 * since both read paymodes and tradeInfo and all network calls go through the CardPayHelper that
 * initialize() creates. onPay() branches on the pay type: card-number types open ProtocolActivity
 * or check the card type, and the remaining types validate the visible fields and then pay. Order
 * confirmation (createGetTakeorder) stores payment_id and sendmsgsign and reveals extra rows, the
 * SMS request needs both values and stores sendby, and pay() needs sendby to check the code before
 * it builds a PayCard and reports through OnPayResultListener.loop.
 */
package com.letv.lepaysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.callback.CheckCardTypeListener;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.callback.OnPayResultListener;
import com.letv.lepaysdk.model.CardPayInfo;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 银联快捷支付自定义控件，卡号、有效期等输入界面
 */
public class UPPayExtView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Taken at field initialisation; getContext() already works here because the LinearLayout
	 * constructor has run before field initialisers. Used for resource lookups and toasts.
	 */
	private Context context = getContext();
	/**
	 * Created only in initialize(); every request in this view goes through it, so a request made
	 * before initialize() dereferences null.
	 */
	CardPayHelper payHelper;
	private OnPayResultListener onPayResultListener;
	private CheckCardTypeListener checkCardTypeListener;
	// 确认订单成功后返回的支付单号，获取验证码时要用的参数
	private String payment_id;
	// 确认订单时返回的签名串，获取验证码时要传
	private String sendmsgsign;
	// 发送验证码成功后返回，校验验证码时要传
	private String sendby;
	/**
	 * Replaced by each startTimer() call; stopTimer() cancels only the timer held here.
	 */
	MessageCountTimer mMessageTimer;
	/**
	 * Passed to CardPayHelper and to showPayStatus on a failed payment.
	 */
	private String contextKey;
	private TradeInfo tradeInfo;
	private Paymodes paymodes;
	/**
	 * Cleared on each successful order confirmation, set to "01" when the returned parameter list
	 * asks for it or when setViewByParam does, and passed to createGetPay.
	 */
	private String idcardtype;
	String payType = "178";

	/**
	 * The field names do not match their use: lepay_et_exp is sent as owner, lepay_et_cvv2 as
	 * idcard, lepay_et_mobile as the expiry date and lepay_et_cvv as cvv2 (see createPayParams and
	 * the hint keys in setlisenner).
	 */
	private ClearEditText lepay_et_cardNo;
	private ClearEditText lepay_et_exp;
	private ClearEditText lepay_et_cvv2;
	private ClearEditText lepay_et_mobile;
	private Button lepay_bt_checkcode;
	private ClearEditText lepay_et_checkcode;
	/**
	 * Row visibility decides which fields commonVerfiy treats as required and which rows the
	 * confirmation response reveals.
	 */
	private LinearLayout lepay_ll_cardNo_parent;
	private LinearLayout lepay_ll_checkcode_parent;
	private ClearEditText lepay_et_cvv;
	private LinearLayout lepay_ll_mobile_parent;
	private LinearLayout lepay_ll_ebay;
	private LinearLayout lepay_ll_exp_parent;
	private LinearLayout lepay_ll_cvv2_parent;
	private LinearLayout lepay_ll_cvv_parent;

	private LinearLayout lepay_paychannel_item_sendMessage_tips;

	private TextView lepay_tv_cardNo_hint;
	private TextView lepay_tv_exp_hint;
	private TextView lepay_tv_cvv2_hint;
	private TextView lepay_tv_mobile_hint;
	private TextView lepay_tv_checkcode_hint;
	private TextView lepay_tv_cvv_hint;
	private TextView lepay_paychannel_item_sendMessage_tips2;
	private ImageView lepay_iv_cardNo_clean;
	private ImageView lepay_iv_cardno_question;
	private ImageView lepay_iv_exp_question;
	private ImageView lepay_iv_cvv2_question;
	private ImageView lepay_iv_mobile_clean;
	private ImageView lepay_iv_checkcode_clean;

	private MProgressDialog mProgressDialog;
	/**
	 * The text listeners set this back to true on edits, but only while hasFirstPay is false.
	 */
	boolean modifyChanged = true;// 默认要修改
	boolean hasFirstPay = true;// 是否是第一次支付
	/**
	 * Set when the SMS request fails with errorcode 1029. The next successful order confirmation
	 * clears it and requests the code again once.
	 */
	private boolean hasReSend = false; // 确认订单后是否需要重新获取验证码

	/**
	 * init() must run first, because initEditTextMode() and setlisenner() dereference the views it
	 * looks up.
	 */
	public UPPayExtView(Context context) {
		super(context);

		init();
		initEditTextMode();
		setlisenner();
	}

	/**
	 * Used when the view is inflated from XML; same three-step setup as above.
	 */
	public UPPayExtView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
		initEditTextMode();
		setlisenner();
	}

	public void setOnPayResultListener(OnPayResultListener onPayResultListener) {
		this.onPayResultListener = onPayResultListener;
	}

	public void setOnCheckCardTypeListener(
			CheckCardTypeListener checkCardTypeListener) {
		this.checkCardTypeListener = checkCardTypeListener;
	}

	/**
	 * 
	 * Description: 初始化控件数据，参数等
	 * 
	 * @param contextKey
	 * @param paymodes
	 * @param tradeInfo
	 */
	public void initialize(String contextKey, Paymodes paymodes,
			TradeInfo tradeInfo) {
		// contextKey must be assigned before initCardPayHelper(), which passes it to the new
		// helper.
		this.contextKey = contextKey;
		initCardPayHelper();
		this.paymodes = paymodes;
		this.tradeInfo = tradeInfo;
		// Null arguments are only logged. reInitSkin() below still dereferences tradeInfo.
		if (this.paymodes == null || this.tradeInfo == null) {
			LOG.logE("this.paymodes == null or this.tradeInfo == null");
		}
		// Applies the skin colour from tradeInfo to the card-number section.
		reInitSkin();
	}

	private void init() {
		// Passing this as root attaches the inflated layout to this view, so the later
		// findViewById calls on this search the same tree as view.findViewById.
		View view = inflate(
				getContext(),
				ResourceUtil.getLayoutResource(getContext(),
						"lepay_cashier_paychannel_upayfast_item"), this);
		lepay_ll_cardNo_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_cardNo_parent"));
		lepay_ll_exp_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_exp_parent"));
		lepay_ll_cvv2_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_cvv2_parent"));
		lepay_ll_mobile_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_mobile_parent"));
		lepay_ll_checkcode_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_checkcode_parent"));
		lepay_ll_ebay = (LinearLayout) view.findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_ll_ebay"));
		lepay_ll_cvv_parent = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_ll_cvv_parent"));
		lepay_paychannel_item_sendMessage_tips = (LinearLayout) view
				.findViewById(ResourceUtil.getIdResource(getContext(),
						"lepay_paychannel_item_sendMessage_tips"));

		lepay_et_cardNo = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_cardNo"));
		lepay_et_exp = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_exp"));
		lepay_et_cvv2 = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_cvv2"));
		lepay_et_mobile = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_mobile"));
		lepay_et_checkcode = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_checkcode"));
		lepay_et_cvv = (ClearEditText) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_et_cvv"));

		lepay_tv_cardNo_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_cardNo_hint"));
		lepay_tv_exp_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_exp_hint"));
		lepay_tv_cvv2_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_cvv2_hint"));
		lepay_tv_mobile_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_mobile_hint"));
		lepay_tv_checkcode_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_checkcode_hint"));
		lepay_tv_cvv_hint = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(), "lepay_tv_cvv_hint"));
		lepay_paychannel_item_sendMessage_tips2 = (TextView) findViewById(ResourceUtil
				.getIdResource(getContext(),
						"lepay_paychannel_item_sendMessage_tips2"));

		lepay_iv_cardNo_clean = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_cardNo_clean"));
		lepay_iv_cardno_question = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_cardno_question"));
		lepay_iv_exp_question = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_exp_question"));
		lepay_iv_cvv2_question = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_cvv2_question"));
		lepay_iv_mobile_clean = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_mobile_clean"));
		lepay_iv_checkcode_clean = (ImageView) findViewById(ResourceUtil
				.getIdResource(context, "lepay_iv_checkcode_clean"));

		lepay_bt_checkcode = (Button) findViewById(ResourceUtil
				.getIdResource(context, "lepay_bt_checkcode"));
	}

	/**
	 * Creates the shared progress dialog once. The showType flags are read inside ClearEditText.
	 */
	private void initEditTextMode() {
		if (mProgressDialog == null) {
			mProgressDialog = new MProgressDialog(getContext());
		}

		lepay_et_cardNo.showType = true;
		lepay_et_mobile.showType = true;
		lepay_et_mobile.showExpType = true;
	}

	/**
	 * 
	 * Description: 根据不同的界面显示参数
	 * 
	 * @param payType
	 */
	public void hasVisibile(String payType) {
		// "178" and "179" show only the card-number row, and "177" shows only the check-code row.
		// Any other value shows lepay_ll_ebay, starts an order confirmation request through
		// expands(), and shows the SMS tip with StringUtil.dealPhoneNo of the paymode phone,
		// hiding the tip when that result is empty.
		if ("178".equals(payType)) {
			lepay_ll_cardNo_parent.setVisibility(View.VISIBLE);
			lepay_ll_ebay.setVisibility(View.GONE);
			lepay_ll_checkcode_parent.setVisibility(View.GONE);
		} else if ("179".equals(payType)) {
			lepay_ll_cardNo_parent.setVisibility(View.VISIBLE);
			lepay_ll_ebay.setVisibility(View.GONE);
			lepay_ll_checkcode_parent.setVisibility(View.GONE);
		} else if ("177".equals(payType)) {
			lepay_ll_cardNo_parent.setVisibility(View.GONE);
			lepay_ll_ebay.setVisibility(View.GONE);
			lepay_ll_checkcode_parent.setVisibility(View.VISIBLE);
		} else {
			lepay_ll_cardNo_parent.setVisibility(View.GONE);
			lepay_ll_ebay.setVisibility(View.VISIBLE);
			lepay_ll_checkcode_parent.setVisibility(View.GONE);
			// A network request is sent each time this branch runs, and the progress dialog opens.
			expands();

			String phone = StringUtil.dealPhoneNo(paymodes.getPhone_no());
			if (!TextUtils.isEmpty(phone)) {
				lepay_paychannel_item_sendMessage_tips
						.setVisibility(View.VISIBLE);
				lepay_paychannel_item_sendMessage_tips2.setText(phone);
			} else {
				lepay_paychannel_item_sendMessage_tips
						.setVisibility(View.GONE);
			}
		}
	}

	// 设置各个控件的监听
	private void setlisenner() {
		// 所有的clickListenr
		lepay_iv_cardNo_clean.setOnClickListener(this);
		lepay_iv_cardno_question.setOnClickListener(this);
		lepay_iv_exp_question.setOnClickListener(this);
		lepay_iv_cvv2_question.setOnClickListener(this);
		lepay_iv_mobile_clean.setOnClickListener(this);
		lepay_iv_checkcode_clean.setOnClickListener(this);
		lepay_bt_checkcode.setOnClickListener(this);

		lepay_et_cardNo
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						// An edit after the first payment marks the form as changed.
						if (!hasFirstPay) {
							modifyChanged = true;
						}

						// Empty or whitespace-only text shows "tip_input_card_number", and any
						// other text hides the hint. The clean icon is hidden on every change.
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							lepay_tv_cardNo_hint.setVisibility(View.INVISIBLE);
						} else {
							lepay_tv_cardNo_hint
									.setText(ResourceUtil
											.getStringResource(context,
													"tip_input_card_number"));
							lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
						}
						lepay_iv_cardNo_clean.setVisibility(View.GONE);
					}

					@Override
					public void onFocusChange(boolean hasFocus) {
						LOG.logI("cardNo EditText hasFocus:" + hasFocus);
						String text = lepay_et_cardNo.getText().toString();
						// Checked only when focus leaves. After spaces are removed, 15 to 19
						// characters pass (length > 14 and < 20). For example, "6222 0212 3456
						// 7890" gives 16 characters and hides the hint, while 14 characters show
						// "tip_input_card_number_valid". Characters are not checked for being
						// digits.
						if (!hasFocus) {
							String strCardNo = text;
							strCardNo = strCardNo.replace(" ", "");
							if (!TextUtils.isEmpty(strCardNo)
									&& strCardNo.length() > 0) {// 如果大于0
								if (strCardNo.length() > 14
										&& strCardNo.length() < 20) {
									lepay_tv_cardNo_hint
											.setVisibility(View.INVISIBLE);
								} else {
									lepay_tv_cardNo_hint
											.setText(ResourceUtil
													.getStringResource(
															context,
															"tip_input_card_number_valid"));
									lepay_tv_cardNo_hint
											.setVisibility(View.VISIBLE);
								}
							} else {
								lepay_tv_cardNo_hint
										.setText(ResourceUtil
												.getStringResource(context,
														"tip_input_card_number"));
								lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		lepay_et_mobile
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							try {
								// The expiry text is read as month/year and compared with
								// StringUtil.getSuffixYear() and getSuffixMonth(). In the current
								// year, a month below getSuffixMonth() shows
								// "tip_input_month_year". In another year, a month outside 1..12
								// or an earlier year shows it, and anything else hides the hint.
								String[] valitems = str.split("/");
								// Input such as "03" (still being typed) splits into one part and
								// leaves the hint unchanged. A non-numeric part makes
								// Integer.valueOf throw, the catch below absorbs it, and the hint
								// also keeps its state.
								if (valitems.length >= 2) {
									int month = Integer.valueOf(valitems[0]);
									int year = Integer.valueOf(valitems[1]);
									if (year == StringUtil.getSuffixYear()) {
										if (month < StringUtil.getSuffixMonth()
												|| year < StringUtil
														.getSuffixYear()) {
											lepay_tv_mobile_hint
													.setText(ResourceUtil
															.getStringResource(
																	context,
																	"tip_input_month_year"));
											lepay_tv_mobile_hint
													.setVisibility(View.VISIBLE);
										} else {
											lepay_tv_mobile_hint
													.setVisibility(View.INVISIBLE);
										}
									} else if (month > 12 || month <= 0
											|| year < StringUtil.getSuffixYear()) {
										lepay_tv_mobile_hint
												.setText(ResourceUtil
														.getStringResource(
																context,
																"tip_input_month_year"));
										lepay_tv_mobile_hint
												.setVisibility(View.VISIBLE);
									} else {
										lepay_tv_mobile_hint
												.setVisibility(View.INVISIBLE);
									}
								}
							} catch (Exception e) {

							}
						} else {
							// Empty expiry text shows "tip_input_exp_date".
							lepay_tv_mobile_hint
									.setText(ResourceUtil.getStringResource(
											context, "tip_input_exp_date"));
							lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
						}

						if (!hasFirstPay) {
							modifyChanged = true;
						}
					}

					@Override
					public void onFocusChange(boolean hasFocus) {

					}
				});

		lepay_et_exp
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						if (!hasFirstPay) {
							modifyChanged = true;
						}

						// This field carries the owner name, so its empty hint is
						// "tip_input_name".
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							lepay_tv_exp_hint.setVisibility(View.INVISIBLE);
						} else {
							lepay_tv_exp_hint.setText(ResourceUtil
									.getStringResource(context, "tip_input_name"));
							lepay_tv_exp_hint.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFocusChange(boolean hasFocus) {

					}
				});

		lepay_et_cvv2
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						if (!hasFirstPay) {
							modifyChanged = true;
						}

						// This field carries the ID card number, so its empty hint is
						// "tip_input_id".
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							lepay_tv_cvv2_hint.setVisibility(View.INVISIBLE);
						} else {
							lepay_tv_cvv2_hint.setText(ResourceUtil
									.getStringResource(context, "tip_input_id"));
							lepay_tv_cvv2_hint.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFocusChange(boolean hasFocus) {

					}
				});

		lepay_et_cvv
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						if (!hasFirstPay) {
							modifyChanged = true;
						}

						// This field carries the card security code, so its empty hint is
						// "tip_input_safecode".
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							lepay_tv_cvv_hint.setVisibility(View.INVISIBLE);
						} else {
							lepay_tv_cvv_hint.setText(ResourceUtil
									.getStringResource(getContext(),
											"tip_input_safecode"));
							lepay_tv_cvv_hint.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFocusChange(boolean hasFocus) {

					}
				});

		lepay_et_checkcode
				.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

					@Override
					public void onTextChanged(String str) {
						// Unlike the other fields, edits to the check code do not touch
						// modifyChanged.
						if (!TextUtils.isEmpty(str) && !"".equals(str.trim())) {
							lepay_tv_checkcode_hint
									.setVisibility(View.INVISIBLE);
						} else {
							lepay_tv_checkcode_hint
									.setText(ResourceUtil.getStringResource(
											context,
											"tip_input_validate_code"));
							lepay_tv_checkcode_hint
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFocusChange(boolean hasFocus) {

					}
				});
	}

	private void reInitSkin() {
		// Color.parseColor throws IllegalArgumentException if the "footPriceColor" value cannot be
		// parsed. Any colour other than white becomes the background of the card row's parent, and
		// "#FFFFFF" falls back to the fixed "#f8f4f2".
		int cardColor = Color
				.parseColor(tradeInfo.getSkinMaps().get("footPriceColor"));
		if (cardColor != Color.parseColor("#FFFFFF")) { // 根据颜色判断是不是默认皮肤，如果不是需要修改着板。
			((View) lepay_ll_cardNo_parent.getParent())
					.setBackgroundColor(cardColor);
		} else {
			((View) lepay_ll_cardNo_parent.getParent())
					.setBackgroundColor(Color.parseColor("#f8f4f2"));
		}
	}

	/*
	 * (non-Javadoc) app页面层面的控件点击监听
	 */
	@Override
	public void onClick(View v) {
		// Only the mobile clean icon, the check-code clean icon and the check-code button have
		// actions. The other branches match and do nothing.
		int id = v.getId();
		if (id == lepay_iv_cardNo_clean.getId()) {

		} else if (id == lepay_iv_cardno_question.getId()) {

		} else if (id == lepay_iv_exp_question.getId()) {

		} else if (id == lepay_iv_cvv2_question.getId()) {

		} else if (id == lepay_iv_mobile_clean.getId()) {
			lepay_et_mobile.setText("");
		} else if (id == lepay_iv_checkcode_clean.getId()) {
			lepay_et_checkcode.setText("");
		} else if (id == lepay_bt_checkcode.getId()) {
			getVarifyCode();

		}
	}

	/**
	 * 初始化paycardHelper帮助
	 */
	void initCardPayHelper() {
		// A new helper is built on every initialize(), bound to the current context key.
		payHelper = new CardPayHelper(context, contextKey);
	}

	/**
	 * Description: 普通验证码或则短信验证码的共同验证
	 * 
	 * @return
	 */
	boolean commonVerfiy() {
		// Fields are checked in a fixed order (owner, ID, expiry, security code, check code), and
		// only those whose row is visible. The first empty or whitespace-only field shows its hint
		// and returns false, so one call updates at most one hint.
		String expStr = lepay_et_exp.getText().toString();
		String cvv2Str = lepay_et_cvv2.getText().toString();
		String cvvStr = lepay_et_mobile.getText().toString();
		String cvv2 = lepay_et_cvv.getText().toString();
		String checkCode = lepay_et_checkcode.getText().toString();

		if (lepay_ll_exp_parent.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(expStr) || "".equals(expStr.trim()))) {
			lepay_tv_exp_hint.setText(ResourceUtil.getStringResource(context,
					"tip_input_name"));
			lepay_tv_exp_hint.setVisibility(View.VISIBLE);
			return false;
		}

		if (lepay_ll_cvv2_parent.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(cvv2Str) || "".equals(cvv2Str.trim()))) {
			lepay_tv_cvv2_hint.setText(ResourceUtil.getStringResource(context,
					"tip_input_id"));
			lepay_tv_cvv2_hint.setVisibility(View.VISIBLE);
			return false;
		}

		if (lepay_ll_mobile_parent.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(cvvStr) || "".equals(cvvStr.trim()))) {
			lepay_tv_mobile_hint.setText(ResourceUtil.getStringResource(
					context, "tip_input_exp_date"));
			lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
			return false;
		}

		if (lepay_ll_cvv_parent.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(cvv2) || "".equals(cvv2.trim()))) {
			lepay_tv_cvv_hint.setText(ResourceUtil.getStringResource(context,
					"tip_input_safecode"));
			lepay_tv_cvv_hint.setVisibility(View.VISIBLE);
			return false;
		}

		if (lepay_ll_checkcode_parent.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(checkCode) || "".equals(checkCode.trim()))) {
			lepay_tv_checkcode_hint.setText(ResourceUtil.getStringResource(
					context, "tip_input_validate_code"));
			lepay_tv_checkcode_hint.setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}

	/**
	 * 获取验证码
	 */
	void startCheckCode() {
		// payment_id and sendmsgsign come from the last successful order confirmation. If any of
		// the four values is null, the method toasts and sends nothing, so confirmation must
		// succeed first. optString returns "" rather than null, so after any successful
		// confirmation both values are non-null.
		final String payment_id = this.payment_id;
		String merchant_business_id = tradeInfo.getMerchant_business_id();
		String sign = this.sendmsgsign;
		String channel_id = paymodes.getChannel_id();

		if (payment_id == null || sendmsgsign == null
				|| merchant_business_id == null || channel_id == null) {
			ToastUtils.makeText(getContext(), "参数错误");
			return;
		}

		// The callback dismisses this dialog before it handles the result.
		visablePanel(true);

		payHelper.createGetSendmsg(channel_id,payment_id, merchant_business_id, sign,
				new ILePayNetWorkCallback() {
					@Override
					public void callBackResult(int code, int subCode,
							String msg, JSONObject paramObject) {
						visablePanel(false);
						if (code == 0) {
							// sendby is needed later by pay() to verify the code. The 60-second
							// timer disables the button until it ends.
							sendby = paramObject.optString("sendby");
							startTimer();
						} else {
							int resultcode = paramObject.optInt("errorcode");
							// Error 1029 sets hasReSend and confirms the order again; that
							// confirmation's success branch then calls startCheckCode once more.
							// Other errors only toast the message.
							if (resultcode == 1029) {
								// 重新确认订单，完成后再获取验证码
								hasReSend = true;
								createGetTakeorder();
							} else {
								ToastUtils.makeText(context, msg);
							}
						}
					}
				});
	}

	/**
	 * 支付 先验证执行验证短信，如果通过则快捷支付
	 */
	void pay() {
		// The dialog shown here is dismissed when the code check fails, or in validPayOk's
		// callback after the code check succeeds.
		visablePanel(true);
		// These values are read before the asynchronous call, so edits made during the request do
		// not affect this attempt. acctid is the paymode phone number, and sendby is whatever the
		// last SMS send stored, which may be null if none succeeded.
		final String verifyCode = lepay_et_checkcode.getText().toString();
		final String lepay_order_no = tradeInfo.getLepay_order_no();
		final String merchant_business_id = tradeInfo.getMerchant_business_id();
		final String acctid = paymodes.getPhone_no();
		final String sendby = this.sendby;

				payHelper.queryVerifyCode(lepay_order_no,
						merchant_business_id, acctid, verifyCode, sendby,
						new TaskListener<Void>() {
							@Override
							public void onPreExcuete() {

							}

							@Override
							public void onFinish(TaskResult<Void> result) {
								// Only after the SMS code is accepted is the card payment built
								// and sent; a failed check shows the description and dismisses
								// the progress dialog.
								if (result.isOk()) {
									// Order number, business id and the channel id obtained with
									// "32" must all be non-empty before the card payment is built.
									// Otherwise the dialog closes and "参数有误" is shown.
									String channel_id = paymodes
											.getChannel_id("32");
									if (!TextUtils.isEmpty(lepay_order_no)
											&& !TextUtils
													.isEmpty(merchant_business_id)
											&& !TextUtils.isEmpty(channel_id)) {
										PayCard payCard = createPayParams();
										// 验证支付
										validPayOk(payCard);
									} else {
										visablePanel(false);
										ToastUtils.makeText(context, "参数有误");
									}
								} else {
									visablePanel(false);
									ToastUtils
											.makeText(context, result.getDesc());
								}
							}
						});
	}

	/**
	 * Both branches dismiss the dialog opened in pay(). On status 0, the response's
	 * lepay_payment_no and merchant_business_id go to onPayResultListener.loop with a null third
	 * argument. Otherwise showPayStatus reports FAILT with the server message.
	 */
	void validPayOk(PayCard param) {// 验证支付
		payHelper.createGetPay(param, idcardtype, new ILePayNetWorkCallback() {

			@Override
			public void callBackResult(int statusCode, int subCode,
					String msg, JSONObject paramObject) {
				if (statusCode == 0) {
					visablePanel(false);
					String lepay_payment_no = paramObject.optString("lepay_payment_no");
					String merchant_business_id2 = paramObject.optString("merchant_business_id");
					if (onPayResultListener != null) {
						onPayResultListener.loop(lepay_payment_no, merchant_business_id2, null);
					}
				} else {
					visablePanel(false);
					payHelper.showPayStatus(contextKey, ELePayState.FAILT, msg);
				}
			}
		});
	}

	// 获取验证码
	private void getVarifyCode() {
		// Reached only from the check-code button click in onClick.
		startCheckCode();
	}

	/**
	 * A single dialog is shared by every request without a counter, so any callback's dismiss
	 * closes it even if another request is still running.
	 */
	void visablePanel(boolean isLoading) {
		LOG.logI("visablePanel＝" + isLoading);
		if (isLoading) {
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 
	 * Description: 跟lepay接受者哪个界面的支付方法
	 */
	public void onPay() {
		// "178" with a non-empty card number starts the bind-pay flow. "179" checks the card type,
		// and an empty number reports null to checkCardTypeListener so the caller still gets an
		// answer. "177" only runs verifyCheckCode, which updates the hint and sends nothing. "3"
		// and "180" validate the visible fields, then pay. Other values do nothing.
		String payType = paymodes.getPay_type();
		if ("178".equals(payType)) {

			if (verifyCardNo()) {
				createGetUPPayBindPay();
			}
		} else if ("179".equals(payType)) {
			if (verifyCardNo()) {
				checkcardType();
			} else {
				if (checkCardTypeListener != null) {
					checkCardTypeListener.onCheckResult(null);
				}
			}
		} else if ("177".equals(payType)) {
			verifyCheckCode();
		} else if ("3".equals(payType)) {
			verifyText();
		} else if ("180".equals(payType)) {
			verifyText();
		}
	}

	/**
	 * 确认订单
	 */
	public void expands() {
		// Only starts order confirmation; hasVisibile calls it for pay types other than "177",
		// "178" and "179".
		createGetTakeorder();
	}

	/************ 验证命令，对文本框中文本信息规范性验证完整性验证 ****************/
	/** 卡号验证表达式 */
	boolean verifyCardNo() {
		// Only rejects empty or whitespace-only input; the 15–19 length rule is applied only in
		// the focus listener.
		String str = lepay_et_cardNo.getText().toString();
		if (TextUtils.isEmpty(str) || "".equals(str.trim())) {
			lepay_tv_cardNo_hint.setText(ResourceUtil
					.getStringResource(context, "tip_input_card_number"));
			lepay_tv_cardNo_hint.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/** 验证码验证表达式 */
	boolean verifyCheckCode() {
		String checkStr = lepay_et_checkcode.getText().toString();
		if (TextUtils.isEmpty(checkStr) || "".equals(checkStr.trim())) {
			lepay_tv_checkcode_hint.setText(ResourceUtil.getStringResource(
					context, "tip_input_validate_code"));
			lepay_tv_checkcode_hint.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/** 验证文本验证表达式，比较复杂参考commonVerfiy() */
	void verifyText() {
		if (commonVerfiy()) {
			pay();
		}
	}

	/************ 获取验证码或则回调获取验证码函数 ****************/

	/**
	 * 校验银行卡类型
	 */
	void checkcardType() {
		String channel_id = paymodes.getChannel_id();
		final String merchant_business_id = tradeInfo
				.getMerchant_business_id();
		final String lepay_order_no = tradeInfo.getLepay_order_no();
		String cardno = lepay_et_cardNo.getText().toString()
				.replaceAll(" ", "");

		visablePanel(true);
		// Request keys are bizId, bankCardNo (spaces stripped) and lePayOrderNo.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bizId", merchant_business_id);
		param.put("bankCardNo", cardno);
		param.put("lePayOrderNo", lepay_order_no);
		payHelper.checkCardType(param, new ILePayNetWorkCallback() {
			@Override
			public void callBackResult(int code, int subCode, String msg,
					JSONObject paramObject) {
				visablePanel(false);
				// The response is forwarded whatever its code, so the listener must inspect
				// paramObject itself.
				if (checkCardTypeListener != null) {
					checkCardTypeListener.onCheckResult(paramObject);
				}
			}
		});
	}

	void createGetUPPayBindPay() {
		String channel_id = paymodes.getChannel_id();
		final String merchant_business_id = tradeInfo
				.getMerchant_business_id();
		final String lepay_order_no = tradeInfo.getLepay_order_no();
		String cardno = lepay_et_cardNo.getText().toString()
				.replaceAll(" ", "");

		visablePanel(true);

		payHelper.createGetUPPayBindPay(channel_id, lepay_order_no,
				merchant_business_id, cardno, new ILePayNetWorkCallback() {
					@Override
					public void callBackResult(int code, int subCode,
							String msg, JSONObject paramObject) {
						visablePanel(false);

						// On success, the response's content, pagenotify and lepay_payment_no
						// become ProtocolActivity extras along with the paymode name and pay type.
						// The activity is started for result with request code 85, so the host
						// Activity's onActivityResult receives the outcome. The cast requires the
						// view's context to be an Activity.
						if (code == 0) {
							String url = paramObject.optString("content");
							String pagenotify = paramObject
									.optString("pagenotify");
							String lepay_payment_no = paramObject
									.optString("lepay_payment_no");

							Intent intent = new Intent(getContext(),
									ProtocolActivity.class);
							intent.putExtra("key_url", url);
							intent.putExtra("key_page_notify",
									pagenotify);
							intent.putExtra("key_page_title",
									paymodes.getName());
							intent.putExtra(
									"key_lepay_payment_no",
									lepay_payment_no);
							intent.putExtra(
									"key_lepay_paytype",
									paymodes.getPay_type());
							((Activity) getContext()).startActivityForResult(
									intent,
									85);
						} else {
							ToastUtils.makeText(context, msg);
						}
					}
				});
	}

	/**
	 * 确认订单
	 */
	void createGetTakeorder() {
		// Pay type "180" (compared case-insensitively) confirms through checkCard, using a
		// CardPayInfo and the response keys otherParamsNeed and sign. Every other type uses
		// createGetTakeorder with the keys otherparamsneed and sendsign. Both branches store
		// payment_id and the SMS sign, show the check-code row, and reveal optional rows.
		visablePanel(true);
		String channel_id = paymodes.getChannel_id();
		final String merchant_business_id = tradeInfo
				.getMerchant_business_id();
		final String lepay_order_no = tradeInfo.getLepay_order_no();
		String bindId = paymodes.getBind_id();

		if ("180".equalsIgnoreCase(
				paymodes.getPay_type())) {
			CardPayInfo info = new CardPayInfo();
			info.setBizId(merchant_business_id);
			info.setBindId(bindId);
			info.setLePayOrderNo(tradeInfo.getLepay_order_no());
			info.setSign(paymodes.getSign());
			payHelper.checkCard(info, new TaskListener<JSONObject>() {
				@Override
				public void onPreExcuete() {
				}

				@Override
				public void onFinish(TaskResult<JSONObject> result) {
					visablePanel(false);
					// A null result only closes the dialog and leaves all stored state as it was.
					if (result == null) {
						return;
					}
					if (result.isOk()) {
						final JSONObject jo = result.getResult();
						// Clears the value from any earlier confirmation, so only this response
						// can set it.
						idcardtype = null;// 清空

						lepay_ll_checkcode_parent.setVisibility(View.VISIBLE);
						payment_id = jo.optString("lepay_payment_no");
						String otherparamsneed = jo.optString("otherParamsNeed");
						sendmsgsign = jo.optString("sign");

						// Rows are matched by substring. For example, "idcard,owner,cvv2" reveals
						// the ID row, the owner row and the security-code row. "idcardtype" also
						// contains "idcard", so it reveals the ID row too. Rows are only made
						// visible here and never hidden again.
						if (!TextUtils.isEmpty(otherparamsneed)) {
							if (otherparamsneed.contains(OpTpye.idcard
									.toString())) {
								lepay_ll_cvv2_parent.setVisibility(View.VISIBLE);
							}

							if (otherparamsneed.contains(OpTpye.owner
									.toString())
									|| otherparamsneed.contains(OpTpye.name
											.toString())) {
								lepay_ll_exp_parent.setVisibility(View.VISIBLE);
							}
							if (otherparamsneed.contains(OpTpye.validthru
									.toString())
									|| otherparamsneed
											.contains(OpTpye.validThru
													.toString())) {
								lepay_ll_mobile_parent
										.setVisibility(View.VISIBLE);
							}
							if (otherparamsneed.contains(OpTpye.cvv2
									.toString())) {
								lepay_ll_cvv_parent.setVisibility(View.VISIBLE);
							}
							// Either "idcardtype" or "idCardNo" sets the ID type to "01" for
							// createGetPay.
							if (otherparamsneed.contains(OpTpye.idcardtype
									.toString())

									|| otherparamsneed
											.contains(OpTpye.idCardNo
													.toString())) {
								idcardtype = "01";
							}
						}

						// Completes the retry started by error 1029 in startCheckCode; clearing
						// the flag first limits it to one retry.
						if (hasReSend) {
							hasReSend = false;
							startCheckCode();
						}
					} else {
						ToastUtils.makeText(context, result.getDesc());
					}
				}
			});
		} else {
			payHelper.createGetTakeorder(channel_id, lepay_order_no,
					merchant_business_id, bindId, new ILePayNetWorkCallback() {
						@Override
						public void callBackResult(int code, int subCode,
								String msg, JSONObject paramObject) {
							visablePanel(false);
							if (code == 0) {
								idcardtype = null;// 清空
								lepay_ll_checkcode_parent
										.setVisibility(View.VISIBLE);
								payment_id = paramObject
										.optString("lepay_payment_no");
								String otherparamsneed = paramObject
										.optString("otherparamsneed");
								sendmsgsign = paramObject.optString("sendsign");

								// optString never returns null, so this test always passes; an
								// empty string matches no name and changes no row. This branch
								// matches only the lowercase names idcard, owner, validthru, cvv2
								// and idcardtype.
								if (otherparamsneed != null) {
									if (otherparamsneed
											.contains(OpTpye.idcard.toString())) {
										lepay_ll_cvv2_parent
												.setVisibility(View.VISIBLE);
									}

									if (otherparamsneed
											.contains(OpTpye.owner.toString())) {
										lepay_ll_exp_parent
												.setVisibility(View.VISIBLE);
									}
									if (otherparamsneed
											.contains(OpTpye.validthru
													.toString())) {
										lepay_ll_mobile_parent
												.setVisibility(View.VISIBLE);
									}
									if (otherparamsneed.contains(OpTpye.cvv2
											.toString())) {
										lepay_ll_cvv_parent
												.setVisibility(View.VISIBLE);
									}
									if (otherparamsneed
											.contains(OpTpye.idcardtype
													.toString())) {
										idcardtype = "01";
									}
								}

								if (hasReSend) {
									hasReSend = false;
									startCheckCode();
								}
							} else {
								LOG.logD(msg);
								ToastUtils.makeText(context, msg);
							}
						}
					});
		}
	}

	/**
	 * 快捷支付参数构造
	 * 
	 * @return
	 */
	PayCard createPayParams() {
		// Collects every field whether or not its row is visible, so hidden fields are sent as
		// their current text, usually "".
		String lepay_order_no = tradeInfo.getLepay_order_no();
		String merchant_business_id = tradeInfo.getMerchant_business_id();

		String verifycode = lepay_et_checkcode.getText().toString();
		String validdate = lepay_et_mobile.getText().toString();

		String idcard = lepay_et_cvv2.getText().toString();
		String owner = lepay_et_exp.getText().toString();

		PayCard params = new PayCard();
		params.setLepay_order_no(lepay_order_no);
		params.setMerchant_business_id(merchant_business_id);
		params.setIdcard(idcard);
		params.setOwner(owner);
		params.setVerifycode(verifycode);
		params.setCvv2(lepay_et_cvv.getText().toString());
		// Surrounding spaces are trimmed and the slash removed, so "MM/YY" becomes "MMYY".
		params.setValiddate(validdate.trim().replace("/", ""));
		// Uses getChannel_id("31"), while the check in pay() uses getChannel_id("32").
		params.setChannel_id(paymodes.getChannel_id("31"));

		return params;
	}

	/**
	 * The constant names are matched as substrings of the server's parameter list via toString(),
	 * so renaming a constant changes which rows appear.
	 */
	enum OpTpye {
		idcardtype, idcard, owner, validthru, cvv2, name, validThru, idCardNo
	}

	/**
	 * 
	 * Description: 获取去掉空格的银行卡号
	 * 
	 * @return
	 */
	public String getCardNo() {
		// Removes spaces only; other separators stay in the result.
		return lepay_et_cardNo.getText().toString().replace(" ", "");
	}

	/**
	 * Counts down on the check-code button. Each tick shows the whole seconds left followed by the
	 * "tip_seconds_later" text, uses a gray background and blocks clicks; for example, 59,400 ms
	 * left shows 59. onFinish restores the label, the normal background and clickability.
	 */
	private class MessageCountTimer extends CountDownTimer {
		public MessageCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			lepay_bt_checkcode.setClickable(true);
			lepay_bt_checkcode
					.setText(ResourceUtil.getStringResource(context,
							"lepay_creditCards_getcheckcode"));
			lepay_bt_checkcode.setBackgroundResource(ResourceUtil
					.getDrawableResource(context, "lepay_count_sms"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			lepay_bt_checkcode.setBackgroundResource(ResourceUtil
					.getDrawableResource(context, "lepay_count_sms_gray"));
			lepay_bt_checkcode.setText(millisUntilFinished / 1000
					+ getResources().getString(ResourceUtil
							.getStringResource(getContext(),
									"tip_seconds_later")));
			lepay_bt_checkcode.setClickable(false);
		}
	}

	/**
	 * start the countTimer
	 */
	void startTimer() {
		// Runs for 60,000 ms and ticks every 1,000 ms, giving roughly 60 button updates.
		mMessageTimer = new MessageCountTimer(60000, 1000);
		mMessageTimer.start();
	}

	/**
	 * stop the countTimer
	 */
	public void stopTimer() {
		// Does nothing if no SMS was ever sent, since no timer exists then.
		if (mMessageTimer != null) {
			mMessageTimer.cancel();
		}
	}

	/**
	 * Uses the same substring rules as the non-"180" confirmation branch, but does not clear
	 * idcardtype or change payment_id or the SMS sign; rows are only made visible.
	 */
	public void setViewByParam(String param) {
		if (!TextUtils.isEmpty(param)) {
			if (param.contains(OpTpye.idcard.toString())) {
				lepay_ll_cvv2_parent.setVisibility(View.VISIBLE);
			}

			if (param.contains(OpTpye.owner.toString())) {
				lepay_ll_exp_parent.setVisibility(View.VISIBLE);
			}
			if (param.contains(OpTpye.validthru.toString())) {
				lepay_ll_mobile_parent.setVisibility(View.VISIBLE);
			}
			if (param.contains(OpTpye.cvv2.toString())) {
				lepay_ll_cvv_parent.setVisibility(View.VISIBLE);
			}
			if (param.contains(OpTpye.idcardtype.toString())) {
				idcardtype = "01";
			}
		}
	}
}
