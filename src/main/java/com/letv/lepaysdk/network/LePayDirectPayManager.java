/*
 * Drives direct payments for a merchant context whose key comes from a URL's merchant_no
 * parameter, through one lazily created instance shared until destroy. payForQuickPay fetches the
 * order and stores its order number, business id and price in fields. It then routes to a wallet
 * contract flow, a quick-pay prompt or the phone-bill activity, depending on the requested
 * channel. payForWxAlipay instead fetches ready payment content and hands it to the Alipay or
 * WeChat SDK. Contract and quick-pay requests run through ThreadUtil.execUi and may end in
 * order-state polling on a Handler. Every outcome reaches the caller through LePay.ILePayCallback,
 * so the fields set by payForQuickPay must be in place before the follow-up calls run.
 */
package com.letv.lepaysdk.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.activity.PhoneBillPayPreActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LePayDirectPayManager {
	private Activity activity;
	// 网络
	private LePayConfig lePayConfig = new LePayConfig();
	/**
	 * Per-context network client taken from LePayManager; payForQuickPay sets the order signature
	 * on it before any follow-up request is issued.
	 */
	private NetworkManager networkManager;
	private LePayHelper lePayHelper;// 网络连接
	private CardPayHelper payHelper;

	// 上下文KEY
	private String contextKey;
	/**
	 * Order state captured in payForQuickPay and read by the contract, quick-pay and polling
	 * requests; these stay null until an order has been fetched.
	 */
	private String merchant_business_id;
	private String lepay_order_no;
	private String price;
	/**
	 * Set from the create-pay responses; MyBroadcastReciver polls the order only when this is
	 * non-empty.
	 */
	private String lepay_payment_no;
	private AliPay mAliPay;
	private WXPay mWxPay;
	/**
	 * Set only by payForQuickPay; the private quick-pay, contract and polling paths all report
	 * through this field rather than through a parameter.
	 */
	private LePay.ILePayCallback callback;
	/**
	 * Price from the last direct-pay response, reported on success by both the Alipay and the
	 * WeChat listener.
	 */
	private String directpayPrice;
	private static LePayDirectPayManager instance = null;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the manager; polling retries run there.
	 */
	final Handler handler = new Handler();
	/**
	 * Retry counter for order polling, reset by loopOrderState and incremented by each delayed
	 * retry.
	 */
	private int runCount = 0;

	/**
	 * Gate that lets only the first matching phone-bill mode launch the pre-pay activity per order
	 * fetch; set to true before the routing loop and cleared in toPhoneBillPrePay.
	 */
	private volatile boolean huafeiTAG = true;

	/**
	 * Takes the SDK context key from the URL's merchant_no parameter and builds the network and
	 * helper objects for it; the WXPay object comes from its own getInstance.
	 */
	private LePayDirectPayManager(Activity activity, String URL) {
		super();
		this.activity = activity;
		mAliPay = new AliPay();
		mWxPay = WXPay.getInstance(activity);
		Map<String, String> map = NetworkUtils.extractUrlMaps(URL);
		// SDK context Key
		this.contextKey = NetworkUtils.keysToValues(map, "merchant_no");
		initManager(contextKey);
	}

	/**
	 * Creates the manager only on the first call; later calls return the same object and ignore
	 * their activity and URL until destroy clears the instance, so a new activity needs destroy
	 * first.
	 */
	public static LePayDirectPayManager getInstance(Activity activity,
			String URL) {
		if (instance == null) {
			instance = new LePayDirectPayManager(activity, URL);
		}
		return instance;
	}

	/**
	 * Must run before any payment call, since every request goes through networkManager,
	 * lePayHelper or payHelper, all created here for the same key.
	 */
	private void initManager(String contextKey) {
		LePayManager mng = LePayManager.getInstance();
		mng.initManager(activity, contextKey);
		this.networkManager = mng.getmNetworkManager(contextKey);
		this.lePayHelper = new LePayHelper(activity, contextKey);
		this.payHelper = new CardPayHelper(activity, contextKey);
	}

	/**
	 * Releases the context in LePayManager only when a key was parsed, then drops the instance and
	 * the activity reference so the next getInstance builds a fresh manager.
	 */
	public void destroy() {
		LePayManager mng = LePayManager.getInstance();
		if (!TextUtils.isEmpty(this.contextKey)) {
			mng.destroy(contextKey);
		}

		LePayDirectPayManager.instance = null;

		this.activity = null;
	}
	
	/**
	 * Fetches order info for URL via cnPay and dispatches on the requested channel_id against the
	 * returned pay modes. In the reply, arg1 -1 means a request error, 0 means a TradeInfo in obj,
	 * and any other value means a gateway error with text under errormsg.
	 */
	public void payForQuickPay(String URL, final String channel_id,
			final LePay.ILePayCallback callback) {
		this.callback = callback;
		final Map<String, String> map = NetworkUtils.extractUrlMaps(URL);
		// 商品id
		final String product_id = NetworkUtils.keysToValues(map, "product_id");
		lePayHelper.cnPay(URL, new TaskListener<Message>() {

			@Override
			public void onPreExcuete() {
			}

			@Override
			public void onFinish(TaskResult<Message> taskResult) {
				// 返回结果
				Message msg = taskResult.getResult();
				// A null message ends the flow without any callback.
				if (msg == null) {
					return;
				}
				// 请求出错
				if (msg.arg1 == -1) {
					callback.payResult(ELePayState.NONETWORK, msg.getData()
							.getString(Result.ResultConstant.errormsg));
					return;
				}
				// 正常出值从网关取后过来的值
				if (msg.arg1 == 0) {
					// 0表示结果是订单信息
					TradeInfo tradeinfo = (TradeInfo) msg.obj;
					if (tradeinfo == null) {
						callback.payResult(ELePayState.FAILT, "\u4f20\u5165\u53c2\u6570\u9519\u8bef");
						return;
					}
					TradeInfo ti = tradeinfo;
					// 获取创建订单返回的参数
					merchant_business_id = ti.getMerchant_business_id();
					// 保存获取的乐视支付订单号
					lepay_order_no = ti.getLepay_order_no();
					price = ti.getPrice();
					// 签名
					String sign = ti.getSign();
					networkManager.setSign(sign);
					// 取出业务商品id,传入参数。用于签名生成订单
					ti.setProduct_id(product_id);
					// 获取支付模式后生成按钮显示
					List<Paymodes> paylist = ti.getPaylist();

					// Keeps only the pay modes this method can route; an order offering none of
					// them gets REINIT.
					List<Paymodes> huaFeiList = new ArrayList<Paymodes>();

					for (Paymodes paymodes : paylist) {
						String paychannel_id = paymodes.getChannel_id();
						if ("46".equals(paychannel_id)
								|| "56".equals(paychannel_id)
								|| "57".equals(paychannel_id)
								|| "47".equals(paychannel_id)
								|| "368".equals(paychannel_id)
								|| "369".equals(paychannel_id)) {
							huaFeiList.add(paymodes);
						}
					}

					// Reset on each fetch so a phone-bill launch from an earlier order does not
					// block this one.
					huafeiTAG = true;
					if (huaFeiList.size() > 0) {
						for (Paymodes paymodes : huaFeiList) {
							String bindID = paymodes.getBind_id();
							String paychannel_id = paymodes.getChannel_id();
							// For a 57 or 56 request every matching entry is acted on, so an order
							// listing both 56 and 57 starts the WeChat contract flow and also
							// emits a SHOWMODE prompt.
							if ("57".equals(channel_id)
									|| "56".equals(channel_id)) {
								if ("56".equals(paychannel_id)) {
									requestPayForwxQianyue(paychannel_id);

								} else if ("57".equals(paychannel_id)) {
									payForQuickPayPropmt(paychannel_id,
											bindID);
								}
							} else if ("47".equals(channel_id)
									|| "46".equals(channel_id)) {

								if ("46".equals(paychannel_id)) {
									// 支付宝签约
									requestPayForAlipayQianyue(paychannel_id,
											bindID);
								} else if ("47".equals(paychannel_id)) {
									// 快捷支付
									payForQuickPayPropmt(paychannel_id, bindID);
								}

							} else if ("368".equals(channel_id)
									|| "369".equals(channel_id)) {
								// Only a mode whose channel equals the requested one opens the
								// phone-bill activity, and only the first such mode; for example,
								// requesting 368 with modes 368 and 369 ignores 369.
								if (huafeiTAG && channel_id.equals(paychannel_id)) {
									toPhoneBillPrePay(paymodes, tradeinfo,
											channel_id);
								}
							} else {
								callback.payResult(ELePayState.REINIT,
										"\u4f20\u9012\u7684\u652f\u4ed8\u65b9\u5f0f\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5");
							}
						}

					} else {
						callback.payResult(ELePayState.REINIT,
								"\u4f20\u9012\u7684\u652f\u4ed8\u65b9\u5f0f\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5");
					}
				} else {
					callback.payResult(ELePayState.FAILT, msg.getData()
							.getString(Result.ResultConstant.errormsg));
				}
			}
		});

	}

	/**
	 * Requests ready-made payment content for channel_id and passes it to the Alipay SDK for 8 or
	 * the WeChat SDK for 24. The SDK result listeners are set after the request is started, and
	 * both report directpayPrice on success.
	 */
	public void payForWxAlipay(String URL, final String channel_id,
			final LePay.ILePayCallback callback) {

		networkManager.createGetdirectpay(channel_id, URL,
				new ILePayNetWorkCallback() {

					@Override
					public void callBackResult(int statusCode, int errorcode,
							String responseText, final JSONObject jsonObject) {
						LOG.logD("code: " + statusCode);
						LOG.logD("errorcode: " + errorcode);
						LOG.logD("jsonObject: " + jsonObject);

						// Status 0 is success. Price is read with optDouble, so a price of 1
						// becomes "1.0" and a missing price becomes "NaN".
						if (statusCode == 0) {
							directpayPrice = String.valueOf(jsonObject
									.optDouble("price"));
							String content = jsonObject.optString("content");
							// Decoded here so the SDK receives the plain payment string.
							content = URLDecoder.decode(content);
							if ("8".equals(channel_id)) {
								// 支付宝
								mAliPay.pay(activity, content);

							} else if ("24".equals(channel_id)) {

								if (mWxPay.isWXAppInstalled()) {
									// 微信版本是否支付
									if (mWxPay.isSupportWXPay()) {
										mWxPay.wxpay(content);
									} else {
										ToastUtils
												.makeText(activity, "\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u652f\u4ed8\uff0c\u8bf7\u66f4\u65b0\u6700\u65b0\u7248\u5fae\u4fe1");
										callback.payResult(ELePayState.NONE,
												"\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u652f\u4ed8\uff0c\u8bf7\u66f4\u65b0\u6700\u65b0\u7248\u5fae\u4fe1");
									}
								} else {
									ToastUtils.makeText(activity, "\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
									callback.payResult(ELePayState.NONE,
											"\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
								}

							}
						} else {
							// On failure a positive errorcode is reported as ORDERSTATE, and
							// anything else, including 0, as NONETWORK; for WeChat a missing app
							// is checked first and reported as NONE.
							if ("24".equals(channel_id)) {
								if (mWxPay.isWXAppInstalled()) {

									ToastUtils.makeText(activity, responseText);
									if (errorcode > 0) {
										callback.payResult(
												ELePayState.ORDERSTATE,
												responseText);
									} else {
										callback.payResult(
												ELePayState.NONETWORK,
												responseText);
									}
								} else {
									ToastUtils.makeText(activity, "\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
									callback.payResult(ELePayState.NONE,
											"\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
								}

							} else {
								ToastUtils.makeText(activity, responseText);
								if (errorcode > 0) {
									callback.payResult(ELePayState.ORDERSTATE,
											responseText);
								} else {
									callback.payResult(ELePayState.NONETWORK,
											responseText);
								}
							}
						}
					}
				});

		// Replaces any earlier Alipay listener, since mAliPay lives as long as the instance.
		mAliPay.setAliPayCallback(new AliPayCallback() {

			@Override
			public void aliPayCalledBack(String result) {
				LOG.logI("\u652f\u4ed8\u5b9d" + result);
				AliPayResult pr = new AliPayResult(
						LePayDirectPayManager.this.activity, result);
				String stutas = pr.getStaus();
				String resultStatus = pr.getResult();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(stutas, "9000")) {
					callback.payResult(ELePayState.OK, directpayPrice);
				} else {
					callback.payResult(ELePayState.FAILT, resultStatus);
				}

			}
		});

		// WXPay comes from getInstance, so this replaces whatever callback was last set on it.
		mWxPay.setCallback(new WXPayCallback() {

			@Override
			public void wxPayCallback(BaseResp resp) {
				int errorCode = resp.errCode;
				// errCode 为 0 代表支付成功
				if (errorCode == 0) {
					callback.payResult(ELePayState.OK, directpayPrice);
				} else {
					callback.payResult(ELePayState.FAILT, resp.errStr);
				}

			}
		});

	}

	/**
	 * Does not pay: it reports SHOWMODE with a JSON object holding channelId and bind_id, whose
	 * values the caller can pass to the public overload to start the payment.
	 */
	private void payForQuickPayPropmt(String channel_id, String bind_id) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("channelId", channel_id);
			jsonObject.put("bind_id", bind_id);
			callback.payResult(ELePayState.SHOWMODE, jsonObject.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Issues the actual quick-pay or contract request; relies on the order fields and the callback
	 * left by payForQuickPay.
	 */
	public void payForQuickPayPropmt(Activity activity, String channel_id,
			String bind_id) {

		requestPayForQuickPay(activity, channel_id, bind_id);

	}

	// 发起支付
	private void requestPayForQuickPay(final Activity activity,
			final String channel_id, final String bind_id) {
		// msg starts as an empty Message, so the exception path can still set arg1 to -1 and store
		// an error text when the network call throws before assigning it.
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

			private Message msg = new Message();

			@Override
			public void didCommand() {

				try {

					// Channel 46 goes to the contract endpoint with a fixed return URI; every
					// other channel uses createQuickPay with the bind id.
					if ("46".equals(channel_id)) {
						msg = networkManager.createAlipayContractPay(channel_id,
								lepay_order_no, merchant_business_id,
								"lepaysdk://lepaysdk_alipayreturn_page");
					} else {
						msg = networkManager.createQuickPay(channel_id,
								lepay_order_no, merchant_business_id, bind_id);
					}

				} catch (LePaySDKException e) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg,
							"\u7f51\u7edc\u5f02\u5e38");
					e.printStackTrace();
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				// 结果
				if (msg.arg1 == 0) {
					// 如果 arg1 等于 0 表示成功，下单的参数在obj 中
					Object obj = msg.obj;
					if (obj == null) {
						String errorMsg = msg.getData().getString(
								Result.ResultConstant.errormsg);
						ToastUtils.makeText(activity, errorMsg);
						callback.payResult(ELePayState.FAILT, "\u53c2\u6570\u5f02\u5e38");
						return;
					}
					JSONObject jsonObject = (JSONObject) obj;
					String content = jsonObject.optString("content");
					content = URLDecoder.decode(content);
					lepay_payment_no = jsonObject.optString("lepay_payment_no");
					// For 46 the decoded content is opened as a URI with ACTION_VIEW, but only
					// after the qianyue broadcast carrying the price has been sent.
					if ("46".equals(channel_id)) {
						// 支付宝
						if (isAppInstalled(activity,
								"com.eg.android.AlipayGphone")) {
							Intent i = new Intent();
							i.putExtra("channel_id", channel_id);
							i.putExtra(
									"hasWxQinayueCallback",
									true);
							i.putExtra("message", price);
							i.setAction("com.letv.lepaysdk.Constants.IAction.qianyue_Action");
							if (activity != null) {
								activity.sendBroadcast(i);
							}
							Uri uri = Uri.parse(content);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							if (activity != null) {
								activity.startActivity(intent);
							}
						} else {
							ToastUtils.makeText(
									activity,
									activity.getString(ResourceUtil
											.getStringResource(
													activity,
													"lepay_activity_alipay_no_install")));
							callback.payResult(
									ELePayState.NONE,
									activity.getString(ResourceUtil
											.getStringResource(
													activity,
													"lepay_activity_alipay_no_install")));
						}
					} else if ("47".equals(channel_id)
							|| "57".equals(channel_id)) {
						// After a successful create for 47 or 57 there is no client step, so the
						// order is polled from a retry count of 0, with price as the success
						// message.
						loopOrderState(channel_id, price, 0);
					} else {
						ToastUtils.makeText(activity, "\u4e0d\u652f\u6301\u6b64\u652f\u4ed8\u65b9\u5f0f");
						callback.payResult(ELePayState.NONE, "\u4e0d\u652f\u6301\u6b64\u652f\u4ed8\u65b9\u5f0f");
					}
				} else if (msg.arg1 == 1) {
					Bundle data = msg.getData();
					// 获取错误码
					int errcode = 0;
					if (data != null) {
						if (data.containsKey(Result.ResultConstant.errorcode)) {
							errcode = data.getInt(Result.ResultConstant.errorcode, 0);
						}
					}
					if (errcode == 1033
							&& "47".equals(channel_id)) {
						try {
							Object obj = msg.obj;
						} catch (EmptyStackException e) {
							e.printStackTrace();
						}
					} else {
						String errorMsg = msg.getData().getString(
								Result.ResultConstant.errormsg);
						ToastUtils.makeText(activity, errorMsg);
					}
					callback.payResult(ELePayState.FAILT, "\u652f\u4ed8\u5931\u8d25");
				} else {
					String errorMsg = msg.getData().getString(
							Result.ResultConstant.errormsg);
					ToastUtils.makeText(activity, errorMsg);
					callback.payResult(ELePayState.FAILT, errorMsg);
				}
			}
		});

	}

	// 支付宝 签约支付
	private void requestPayForAlipayQianyue(final String channel_id,
			String bind_id) {
		requestPayForQuickPay(activity, channel_id, bind_id);
	}

	// 微信 签约支付
	private void requestPayForwxQianyue(final String channel_id) {
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

			private Message msg = new Message();

			@Override
			public void didCommand() {

				try {
					msg = networkManager.createWxQianyue(channel_id,
							lepay_order_no, merchant_business_id,
							"wx");
				} catch (LePaySDKException e) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg,
							"\u7f51\u7edc\u5f02\u5e38");
					e.printStackTrace();
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				// 结果
				if (msg.arg1 == 0) {
					// 如果 arg1 等于 0 表示成功，下单的参数在obj 中
					Object obj = msg.obj;
					// A null obj only shows the error toast; the callback is not invoked on this
					// path.
					if (obj == null) {
						String errorMsg = msg.getData().getString(
								Result.ResultConstant.errormsg);
						ToastUtils.makeText(activity, errorMsg);
						return;
					}
					JSONObject jsonObject = (JSONObject) obj;
					String url = jsonObject.optString("url");
					String sdk_appid = jsonObject.optString("sdk_appid");
					lepay_payment_no = jsonObject.optString("lepay_order_no");
					String query_channel = jsonObject.optString("query_channel");
					String bind_id = jsonObject.optString("bind_id");

					LOG.logI("qianyue :" + url);
					if (!TextUtils.isEmpty(url)) {
						// 微信 签约支付
						if (mWxPay.isWXAppInstalled()) {
							// 微信版本是否支付
							if (mWxPay.isSupportWXPay()) {
								mWxPay.wxQianyue(url, sdk_appid,
										new WXQuikPayCallback() {

											@Override
											public void onPayed(
													boolean hasPayed) {
												// The broadcast is sent whatever the value of
												// hasPayed, with the stored price as its message.
												LOG.logD("qianyue onPayed sendBroadcast");
												Intent i = new Intent();
												i.putExtra(
														"channel_id",
														channel_id);
												i.putExtra(
														"hasWxQinayueCallback",
														true);
												i.putExtra(
														"message",
														price);
												i.setAction("com.letv.lepaysdk.Constants.IAction.qianyue_Action");
												if (activity != null) {
													activity.sendBroadcast(i);
												}
											}
										});

							} else {
								ToastUtils
										.makeText(
												activity,
												activity.getString(ResourceUtil
														.getStringResource(
																activity,
																"lepay_activity_wx_versions_nonsupport")));
								callback.payResult(
										ELePayState.NONE,
										activity.getString(ResourceUtil
												.getStringResource(
														activity,
														"lepay_activity_wx_versions_nonsupport")));
							}
						} else {
							ToastUtils.makeText(activity, "\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
							callback.payResult(ELePayState.NONE, "\u60a8\u8fd8\u6ca1\u5b89\u88c5\u5fae\u4fe1");
						}
					} else {
						ToastUtils.makeText(activity, "\u6570\u636e\u9519\u8bef");
						callback.payResult(ELePayState.FAILT, "\u6570\u636e\u9519\u8bef");
					}

				} else {
					if (callback != null) {
						callback.payResult(ELePayState.FAILT, "\u652f\u4ed8\u5931\u8d25");
					}
				}
			}
		});

	}

	/**
	 * Entry point for polling: sets the retry counter, then queries once right away.
	 */
	public void loopOrderState(String channel_id, String message,
			int loopcount) {
		this.runCount = loopcount;
		validOrderState(channel_id, message);
	}

	/**
	 * 查询订单状态
	 */
	void validOrderState(final String channel_id, final String message) {
		// Queries the order by lepay_payment_no, and success reports OK with message, which
		// callers pass as the price. Only errorcode 2005 schedules another try; 1029, other codes
		// and a result without a code all report FAILT with the task description.
		payHelper.queryOrderState(lepay_payment_no, merchant_business_id,
				channel_id, new TaskListener<Bundle>() {

					@Override
					public void onPreExcuete() {
					}

					@Override
					public void onFinish(TaskResult<Bundle> taskResult) {
						// 返回结果
						boolean isSuccess = taskResult.isOk();
						if (isSuccess) {
							callback.payResult(ELePayState.OK, message);
						} else {
							Bundle data = taskResult.getResult();
							if (data.containsKey(Result.ResultConstant.errorcode)) {
								int errorCode = data
										.getInt(Result.ResultConstant.errorcode);
								if (errorCode == 2005) {
									getOrderStateTimerTask(channel_id, message);
								} else if (errorCode == 1029) {
									callback.payResult(ELePayState.FAILT,
											taskResult.getDesc());
								} else {
									callback.payResult(ELePayState.FAILT,
											taskResult.getDesc());
								}
							} else {
								callback.payResult(ELePayState.FAILT,
										taskResult.getDesc());
							}
						}
					}
				});
	}

	/**
	 * Each 2005 result posts one retry 2000 ms later. Traced from loopOrderState(..., 0): query 1
	 * fails, then retries see 0, 1 and 2 and query again (count 1, 2, 3). A fourth 2005 leads to
	 * the check 3 > 2 and FAILT about 8 s after the first result, so at most four queries run.
	 */
	void getOrderStateTimerTask(final String channel_id, final String message) {

		Runnable update_thread = new Runnable() {
			public void run() {
				if (runCount > 2) {
					callback.payResult(ELePayState.FAILT, "\u652f\u4ed8\u5931\u8d25");
					return;
				} else {
					// 再次查询订单状态
					validOrderState(channel_id, message);
					runCount++;
				}
			}
		};
		handler.postDelayed(update_thread, 2000);

	}

	/**
	 * Collects the names of all installed packages and checks whether the given package name is
	 * among them; a null list yields false.
	 */
	private boolean isAppInstalled(Context context, String uri) {
		PackageManager packageManager = context.getPackageManager();

		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();

		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}

		return pName.contains(uri);
	}

	public void createDirectshowCashier(String url,
			ILePayNetWorkCallback callback) {
		networkManager.createDirectshowCashier(url, callback);
	}

	/**
	 * 手机预支付
	 * 
	 * @param paymodes
	 * @param tradeinfo
	 * @param paytype
	 */
	void toPhoneBillPrePay(Paymodes paymodes, TradeInfo tradeinfo, String paytype) {
		// Cleared before launching so further matching modes in payForQuickPay's loop do not start
		// a second activity.
		huafeiTAG = false;
		Intent intent = new Intent(activity, PhoneBillPayPreActivity.class);
		intent.putExtra("PaymodesTAG", paymodes);
		intent.putExtra("TradeinfoTAG", tradeinfo);
		intent.putExtra("PayTypeTAG", paytype);
		intent.putExtra("lepay_context", contextKey);
		intent.putExtra("lepay_config", lePayConfig);
		// setPackage keeps the intent inside the host app's package; the result comes back to the
		// activity under request code 9.
		intent.setPackage(activity.getPackageName());
		activity.startActivityForResult(intent, 9);
	}

	// 广播接收者
	private class MyBroadcastReciver extends BroadcastReceiver {
		public MyBroadcastReciver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOG.logD("action: " + action);
			// 支付宝
			if (action.equals("cn.lepaysdk.alipay.action.broadcast")) {
				String tradestatus = intent.getStringExtra("alipay_trade_status");
				if (tradestatus.equals("success")) {
					if (!TextUtils.isEmpty(lepay_payment_no)) {
						loopOrderState(null, price, 0);
					} else {
						callback.payResult(ELePayState.OK, price);
					}
				} else {
					callback.payResult(ELePayState.FAILT, "\u652f\u4ed8\u5931\u8d25");
				}
			}
		}
	}

}
