/*
 * Runs the payment cashier screen. It reads the pay string, config and context key from the
 * launching Intent, then either takes a trade already stored under that key or fetches one over
 * the network. Once the trade is set, it shows a fragment chosen by locale and config. Results
 * from payment screens started by the fragments come back through onActivityResult. There they
 * become a shown status, a check of the order by the fragment, or a finished activity carrying
 * ePayStatus and content extras. checkData must run before payTask, because payTask and every
 * later step read config, lepayinfo, contextKey and cardPayHelper.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.callback.RefreshDataCallback;
import com.letv.lepaysdk.fragment.CNCashierFragment;
import com.letv.lepaysdk.fragment.CustomVideoCashierFragment;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.PackageUtils;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.tracker2.enums.EventType;

import java.util.Map;

public class CashierAcitivity extends BaseActivity {

	private Fragment fragment;

	private LePayConfig config;
	private String lepayinfo;

	private CardPayHelper cardPayHelper;
	private Context context;

	/**
	 * Order matters: the Intent extras must be read before payTask dispatches. On the single-task
	 * path mTradeInfo is already set when payTask returns, so the launch is reported here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = CashierAcitivity.this;
		checkData();
		payTask(); // 分发任务

		// The multi-task path loads the trade later and reports the launch in onResult.
		if (mTradeInfo != null) {
		String userId = mTradeInfo.getUserId();
		String merchant_business_id = mTradeInfo.getMerchant_business_id();
		String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
		LePayAgnesManger.getInstance().addAppLaunch(userId, merchant_business_id, isContinuousmonth, "0");
		}

	}

	/**
	 * Each field keeps its previous value when its extra is absent. cardPayHelper is built after
	 * contextKey so that it is bound to the key read from the Intent.
	 */
	void checkData() {
		if (getIntent().hasExtra("lepayinfo")) {
			lepayinfo = getIntent().getStringExtra("lepayinfo");
		}
		if (getIntent().hasExtra("lepay_config")) {
			config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
		}
		if (getIntent().hasExtra("lepay_context")) {
			contextKey = getIntent().getStringExtra("lepay_context");
		}
		cardPayHelper = new CardPayHelper(this, contextKey);
	}

	/**
	 * Both "America" and "hk" load the same fragment by class name. Any other locale, including
	 * null, gets the custom fragment when config.eCustomPayType is set, and the CN fragment
	 * otherwise. Only the CN fragment gets a refresh callback. That callback runs cnPay again with
	 * the original lepayinfo, and a successful reload comes back here and swaps in a new fragment.
	 */
	public void initFragment() {
		String locale = mTradeInfo.getLocale();
		if ("America".equals(locale)) {
			fragment = Fragment.instantiate(this, "com.letv.lepaysdk.fragment.AbroadCashierFragment");
		} else if ("hk".equals(locale)) {
			fragment = Fragment.instantiate(this, "com.letv.lepaysdk.fragment.AbroadCashierFragment");
		} else {
			if (config.eCustomPayType != null) {
				fragment = new CustomVideoCashierFragment();
			} else {
				fragment = new CNCashierFragment();
				((CNCashierFragment) fragment).setRefreshDataCallback(new RefreshDataCallback() {

					@Override
					public void onRefresh(boolean hasPaySucess) {
						LOG.logD("onRefresh()");
						if (lepayinfo != null) {
							cnPay(lepayinfo);
						}
					}
				});
			}
		}
		try {
			// The fragment reads the trade, the context key and the config from these argument
			// keys. Renaming a key here breaks the fragment's lookup.
			Bundle bundle = new Bundle();
			bundle.putSerializable("TradeinfoTAG", mTradeInfo);
			bundle.putString("lepay_context", contextKey);
			bundle.putSerializable("lepay_config", config);
			fragment.setArguments(bundle);
			// replace on android.R.id.content swaps out whatever fragment was shown before, so a
			// second call leaves only the newest fragment.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * config.hasShowPaySuccess decides who ends the flow. When it is true, cardPayHelper shows the
	 * status and the activity stays open. When it is false, LePay is told at once and setResult
	 * finishes the activity.
	 */
	private void hasShowPaySuccess(String contextKey, ELePayState ePayStatus, String content) {
		if (config.hasShowPaySuccess) {
			cardPayHelper.showPayStatus(contextKey, ePayStatus, content);
		} else {
			LePay.getInstance(this).finishPay(contextKey, ePayStatus, content);
			setResult(RESULT_OK, ePayStatus, content);
		}

	}

	/**
	 * 检查订单的状态
	 */
	void payOrderStatus() {
		// An orderstatus of 1 leads straight to the PAYED status for a trade that has already been
		// paid. Any other value leaves the fragment to take payment.
		if (mTradeInfo.getOrderstatus() == 1) {
			cardPayHelper.showPayStatus(contextKey, ELePayState.PAYED, "订单已支付，请勿重复支付");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LOG.logD("onActivityResult");
		// A pay_result extra is checked first and wins over resultCode. A value other than
		// "success" falls through and does nothing.
		if ((data != null) && data.hasExtra("pay_result")) {
			if ("success".equalsIgnoreCase(data.getExtras().getString("pay_result"))) {
				hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
			}
		} else if (RESULT_OK == resultCode) {
			// For RESULT_OK with request 85, 2 or 3, a returned payment number goes to the CN
			// fragment to check the order. A missing Intent counts as failure. Any other request
			// code with RESULT_OK counts as success, with the trade price as content.
			if (requestCode == 85) {
				if (data != null) {
					String lepay_payment_no = data.getStringExtra("key_lepay_payment_no");
					LOG.logD("lepay_payment_no:" + lepay_payment_no);
					if (fragment instanceof CNCashierFragment) {
						((CNCashierFragment) fragment).unPayvalidOrderState(lepay_payment_no);
					}
				} else {
					hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败");
				}
			} else if (requestCode == 2 || requestCode == 3) {
				if (data != null) {
					String lepay_payment_no = data.getStringExtra("key_lepay_payment_no");
					LOG.logD("lepay_payment_no:" + lepay_payment_no);
					if (fragment instanceof CNCashierFragment) {
						((CNCashierFragment) fragment).unPayvalidOrderState(lepay_payment_no);
					}
				} else {
					hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败");
				}
			} else {
				hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
			}
		} else {
			// This branch handles everything that is neither a pay_result extra nor RESULT_OK.
			// Result code 1024 needs data, and request 2 or 3 needs result code 100. Other
			// combinations are ignored.
			String jdpayResult = null;
			if (data != null && 1024 == (resultCode)) { // 京东支付返回

				jdpayResult = data.getStringExtra("jdpay_Result");
				String[] key = { "payStatus" };
				// payStatus is read from the jdpay_Result JSON string. A missing field falls to
				// the final "其它" toast.
				String payStatus = JsonUtils.getData(jdpayResult, String.class, key);

				if ("JDP_PAY_SUCCESS".equalsIgnoreCase(payStatus)) {
					// On success the CN fragment checks the order by its lepay order number. Any
					// other fragment type is reported as a failure.
					if (fragment instanceof CNCashierFragment) {
						((CNCashierFragment) fragment).unPayvalidOrderState(mTradeInfo.getLepay_order_no());
					} else {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败");
					}
				} else if ("JDP_PAY_CANCEL".equalsIgnoreCase(payStatus)) {
					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付取消");
				} else if ("JDP_PAY_FAIL".equalsIgnoreCase(payStatus)) {
					String[] key1 = { "errorCode" };
					String errorCode = JsonUtils.getData(jdpayResult, String.class, key1);
					// An errorCode that is empty or literally "null" ends with the plain failure
					// status. Any other code only shows a toast, and the activity stays open.
					if (TextUtils.isEmpty(errorCode) || "null".equalsIgnoreCase(errorCode)) { // errorCode为null或为null字符串时
						cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
						return;
					}
					toastJdPayResult(errorCode);
				} else if ("JDP_PAY_NOTHING".equalsIgnoreCase(payStatus)) {
					ToastUtils.makeText(this, "无操作");
				} else {
					ToastUtils.makeText(this, "其它");
				}
			} else if (requestCode == 2 || requestCode == 3) {
				if (100 == (resultCode)) {
					String msg = "支付失败";
					if (data != null) {
						msg = data.getStringExtra("resultDesc");

					}
					// Both a missing data Intent and a missing or empty resultDesc fall back to
					// the default failure text.
					if (TextUtils.isEmpty(msg)) {
						msg = "支付失败";
					}
					hasShowPaySuccess(contextKey, ELePayState.FAILT, msg);
				}
			}
		}
	}

	/**
	 * config.hasMultiTask picks the source of the trade: a network load from lepayinfo, or the
	 * copy already stored in the inherited trade manager under contextKey.
	 */
	private void payTask() {
		if (config.hasMultiTask) {
			payMultiTask(lepayinfo);
		} else {
			paySingleton();
		}
	}

	/**
	 * When no trade is stored for contextKey, neither a fragment nor a status is shown.
	 */
	void paySingleton() {
		mTradeInfo = mTradeManager.getTradeInfo(contextKey);
		if (mTradeInfo != null) {
			initFragment();
			payOrderStatus();
		}
	}

	/**
	 * chooseHost runs before any request so that the request goes to the host for the configured
	 * country. HK and US take the same international request, and every other country takes the
	 * domestic one.
	 */
	public void payMultiTask(String lepayinfo) {
		Constants.NetWorkURl.chooseHost(context, config.eLePayCountry);
		// 海外支付
		if (ELePayCountry.HK.equals(config.eLePayCountry)) {
			hkPay(lepayinfo);
		} else if (ELePayCountry.US.equals(config.eLePayCountry)) {
			hkPay(lepayinfo);
		} else {// 国内地址
			cnPay(lepayinfo);

		}
	}

	/** 国内支付 */
	private void cnPay(final String lepayinfo) {
		// lepayinfo is read as URL-style parameters. onResult later uses these values to fill in
		// the fetched trade.
		final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(lepayinfo);
		// The request is sent only when the package com.letv.lepaysdk is not installed. Otherwise
		// this method returns having done nothing.
		if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {
			lePayHelper.cnPay(lepayinfo, new TaskListener<Message>() {

				@Override
				public void onPreExcuete() {
					// The dialog shown here is closed at the start of onResult, whatever the
					// result.
					MProgressDialog.showProgressDialog(context);

				}

				@Override
				public void onFinish(TaskResult<Message> result) {
					Message message = result.getResult();
					onResult(message, paramMaps);
				}
			});
		}
	}

	/** 国际支路 */
	private void hkPay(final String lepayinfo) {
		// merchantno is never read. The parameter map itself is passed on to onResult.
		final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(lepayinfo);
		@SuppressWarnings("unused")
		String merchantno = NetworkUtils.keysToValues(paramMaps, "merchant_no");
		if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {
			lePayHelper.hkPay(lepayinfo, new TaskListener<Message>() {

				@Override
				public void onPreExcuete() {
					MProgressDialog.showProgressDialog(context);

				}

				@Override
				public void onFinish(TaskResult<Message> result) {
					Message message = result.getResult();
					onResult(message, paramMaps);
				}
			});
		}

	}

	/**
	 * message.arg1 carries the outcome: 0 means a trade arrived, -1 or a null message means a
	 * network failure, and any other value is a server-side failure. Every failure ends the
	 * activity with RESULT_CANCELED.
	 */
	private void onResult(Message message, Map<String, String> paramMaps) {
		MProgressDialog.dismissProgressDialog();
		if (message != null && message.arg1 != -1) {
			if (message.arg1 == 0) {
				TradeInfo tradeInfo = (TradeInfo) message.obj;
				if (tradeInfo == null) {
					setResult(RESULT_CANCELED, ELePayState.FAILT, message.getData().getString(Result.ResultConstant.errormsg));
					return;
				}

				// Values from the request parameters overwrite the matching fields of the returned
				// trade, so the caller's locale, language and user id win over the server's.
				String merchantno = NetworkUtils.keysToValues(paramMaps, "merchant_no");
				String locale = NetworkUtils.keysToValues(paramMaps, "locale");
				String language = NetworkUtils.keysToValues(paramMaps, "language");
				String product_desc = NetworkUtils.keysToValues(paramMaps, "product_desc");
				String isContinuousmonth = NetworkUtils.keysToValues(paramMaps, "isContinuousmonth");
				String product_id = NetworkUtils.keysToValues(paramMaps, "product_id");
				if (!TextUtils.isEmpty(merchantno)) {
					tradeInfo.setMerchant_no(merchantno);
				}
				String userId = NetworkUtils.keysToValues(paramMaps, "user_id");
				tradeInfo.setUserId(userId);
				tradeInfo.setLocale(locale);
				tradeInfo.setLanguage(language);
				tradeInfo.setProduct_desc(product_desc);
				tradeInfo.setIsContinuousmonth(isContinuousmonth);
				tradeInfo.setProduct_id(product_id);
				tradeInfo.setMerchant_no(merchantno);
				String merchant_business_id = tradeInfo.getMerchant_business_id();
				LePayAgnesManger.getInstance().addAppLaunch(userId, merchant_business_id, isContinuousmonth, "0");
				// The trade is stored under contextKey and then read back. mTradeInfo is then
				// whatever the manager holds for that key, the same source paySingleton uses. The
				// trade's sign is passed on to the inherited network manager.
				mTradeManager.putTradeInfo(contextKey, tradeInfo);
				mNetworkManager.setSign(tradeInfo.getSign());
				mTradeInfo = mTradeManager.getTradeInfo(contextKey);
				initFragment();

				payOrderStatus();
			} else {
				setResult(RESULT_CANCELED, ELePayState.FAILT, message.getData().getString(Result.ResultConstant.errormsg));
			}
		} else {
			ToastUtils.makeText(context, "网络异常");
			String errormsg = message != null ? message.getData().getString(Result.ResultConstant.errormsg) : null;
			setResult(RESULT_CANCELED, ELePayState.NONETWORK, errormsg);
		}

	}

	/**
	 * Every call finishes the activity. The caller reads ePayStatus and content from the result
	 * Intent.
	 */
	private void setResult(int resultCode, ELePayState ePayStatus, String content) {
		Intent mIntent = new Intent();
		mIntent.putExtra("ePayStatus", ePayStatus);
		mIntent.putExtra("content", content);
		this.setResult(resultCode, mIntent);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL, "用户取消");
		setResult(RESULT_CANCELED, ELePayState.CANCEL, "用户取消");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cashier whose trade did not load has no user to report.
		String userId = mTradeInfo == null ? null : mTradeInfo.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			LePayAgnesManger.getInstance().addAppQuit(userId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LePayAgnesManger.getInstance().addAc("1.0", EventType.acStart);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LePayAgnesManger.getInstance().addAc("1.0", EventType.acEnd);
	}

	/**
	 * Each known JD Pay error code maps to a fixed toast message, compared without case. Any other
	 * non-empty code shows "其他错误". Empty or "null" codes show nothing.
	 */
	void toastJdPayResult(String errorCode) {
		if (TextUtils.isEmpty(errorCode) || "null".equalsIgnoreCase(errorCode)) {
			return;
		}
		if (errorCode.equalsIgnoreCase("0001")) {
			ToastUtils.makeText(this, "订单不存在或者订单查询异常");
		} else if (errorCode.equalsIgnoreCase("0002")) {
			ToastUtils.makeText(this, "订单已完成");
		} else if (errorCode.equalsIgnoreCase("0003")) {
			ToastUtils.makeText(this, "订单已取消");
		} else if (errorCode.equalsIgnoreCase("0004")) {
			ToastUtils.makeText(this, "商户信息不匹配");
		} else if (errorCode.equalsIgnoreCase("0005")) {
			ToastUtils.makeText(this, "获取不到用户pin");
		} else if (errorCode.equalsIgnoreCase("0006")) {
			ToastUtils.makeText(this, "参数异常");
		} else if (errorCode.equalsIgnoreCase("0007")) {
			ToastUtils.makeText(this, "获取不到商户秘钥");
		} else if (errorCode.equalsIgnoreCase("0008")) {
			ToastUtils.makeText(this, "验签失败");
		} else if (errorCode.equalsIgnoreCase("0009")) {
			ToastUtils.makeText(this, "查询商户信息不存在");
		} else if (errorCode.equalsIgnoreCase("0010")) {
			ToastUtils.makeText(this, "appKey无效");
		} else if (errorCode.equalsIgnoreCase("1000")) {
			ToastUtils.makeText(this, "网络错误");
		} else if (errorCode.equalsIgnoreCase("1001")) {
			ToastUtils.makeText(this, "网络超时");
		} else if (errorCode.equalsIgnoreCase("1009")) {
			ToastUtils.makeText(this, "网络异常");
		} else if (errorCode.equalsIgnoreCase("999998")) {
			ToastUtils.makeText(this, "用户手动取消");
		} else if (errorCode.equalsIgnoreCase("999999")) {
			ToastUtils.makeText(this, "系统异常");
		} else if (errorCode.equalsIgnoreCase("CASH000000")) {
			ToastUtils.makeText(this, "商户收单异常");
		} else if (errorCode.equalsIgnoreCase("CASH000001")) {
			ToastUtils.makeText(this, "系统请求失败");
		} else if (errorCode.equalsIgnoreCase("CASH000002")) {
			ToastUtils.makeText(this, "支付异常");
		} else if (errorCode.equalsIgnoreCase("CASH000003")) {
			ToastUtils.makeText(this, "登录超时");
		} else if (errorCode.equalsIgnoreCase("CASH000004")) {
			ToastUtils.makeText(this, "支付验签失败");
		} else if (errorCode.equalsIgnoreCase("CASH000005")) {
			ToastUtils.makeText(this, "支付金额异常");
		} else if (errorCode.equalsIgnoreCase("CASH000006")) {
			ToastUtils.makeText(this, "商户解密异常");
		} else if (errorCode.equalsIgnoreCase("CASH000007")) {
			ToastUtils.makeText(this, "校验商户签名异常");
		} else if (errorCode.equalsIgnoreCase("CASH000008")) {
			ToastUtils.makeText(this, "获取短信验证码失败");
		} else if (errorCode.equalsIgnoreCase("CASH000009")) {
			ToastUtils.makeText(this, "此卡不支持在线支付");
		} else if (errorCode.equalsIgnoreCase("CASH000010")) {
			ToastUtils.makeText(this, "用户卡ID出错");
		} else if (errorCode.equalsIgnoreCase("CASH000011")) {
			ToastUtils.makeText(this, "生日输入错误");
		} else if (errorCode.equalsIgnoreCase("CASH000012")) {
			ToastUtils.makeText(this, "验证码校验失败");
		} else if (errorCode.equalsIgnoreCase("CASH000013")) {
			ToastUtils.makeText(this, "生日校验次数超过6次");
		} else if (errorCode.equalsIgnoreCase("CASH000014")) {
			ToastUtils.makeText(this, "商户提交参数异常");
		} else if (errorCode.equalsIgnoreCase("CASH000015")) {
			ToastUtils.makeText(this, "扫码支付临时订单信息获取异常");
		} else if (errorCode.equalsIgnoreCase("CASH000018")) {
			ToastUtils.makeText(this, "该商户信息不存在");
		} else if (errorCode.equalsIgnoreCase("CASH000019")) {
			ToastUtils.makeText(this, "该商户DES秘钥不存在");
		} else if (errorCode.equalsIgnoreCase("CASH000024")) {
			ToastUtils.makeText(this, "商户提交参数异常");
		} else {
			ToastUtils.makeText(this, "其他错误");
		}
	}

}
