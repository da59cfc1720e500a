/*
 * Runs a single payment for the custom video cashier. After the host activity exists, it builds
 * the Alipay, WeChat and card helpers and picks the first pay mode that matches the configured
 * custom pay type. It asks the network manager to create the payment, then routes the returned
 * content to the Alipay SDK, the WeChat SDK, an Alipay deep link, or straight to order-state
 * polling. Results come back through the SDK callbacks, a broadcast receiver or the waiting
 * dialog, and all of them end in hasShowPaySuccess or cardPayHelper.showPayStatus. runCount and
 * handler are shared by every polling chain, and onDestroy cancels pending polls and unregisters
 * the receiver.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.ECustomPayType;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频定制 支付宝微信 收银台页面
 * 
 */
public class CustomVideoCashierFragment extends BaseFragment implements View.OnKeyListener {
	private AliPay mAliPay;
	private WXPay mWxPay;
	private CardPayHelper cardPayHelper;
	private ImageView ivProgress;
	private MProgressDialog mProgressDialog;
	/**
	 * Created with the fragment, so onDestroy and the pay-type-46 route can always unregister the
	 * same instance, whether or not it was ever registered.
	 */
	private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();
	/**
	 * Payment number from the most recent create response, read later by the receiver and the
	 * waiting dialog to query order state; optString leaves it empty when the response has no such
	 * key.
	 */
	private String alipay_lepay_payment_no;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(getActivity(), "lepay_custom_videocashier_fragment");
	}

	@Override
	public void initView() {
		super.initView();

	}

	/**
	 * Must run before initText and payCallBacks, which both dereference these helpers;
	 * onActivityCreated keeps that order.
	 */
	private void initPayType() {
		mAliPay = new AliPay();
		mWxPay = WXPay.getInstance(getActivity());

		cardPayHelper = new CardPayHelper(context, contextKey);

		mProgressDialog = new MProgressDialog(context);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPayType();
		initText();
		payCallBacks();
	}

	@Override
	public void reInitSkin() {

		super.reInitSkin();
	}

	private void initProgressBar() {
		// Assigned here and hidden later by the pay response handler, so initText calls this
		// before any request is made.
		ivProgress = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));

		ivProgress.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
		ivProgress.startAnimation(operatingAnim);
	}

	/**
	 * Only the first pay mode matching the configured type is used: Alipay accepts pay types 1, 46
	 * and 47, WeChat only 2. If nothing matches, no request is sent and the spinner keeps turning.
	 */
	void initText() {
		initProgressBar();

		List<Paymodes> paylist = mTradeInfo.getPaylist();

		String lepay_order_no = mTradeInfo.getLepay_order_no();
		String merchant_business_id = mTradeInfo.getMerchant_business_id();

		for (final Paymodes paymodes : paylist) {
			String pay_type = paymodes.getPay_type();
			if (ECustomPayType.Alipay.equals(config.eCustomPayType) && ("1".equals(pay_type) || pay_type.equals("46") || pay_type.equals("47"))) {
				alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
				break;
			} else if (ECustomPayType.WX.equals(config.eCustomPayType) && "2".equals(pay_type)) {
				alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
				break;
			}
		}

	}

	/**
	 * didCommand makes the network call and stores its Message in msg, and
	 * didCommandFinishInvokeMainThread then reads arg1, obj and the data bundle from that same
	 * Message to choose the next step.
	 */
	private void alipayWxPay(final Paymodes paymodes, final String lepay_order_no, final String merchant_business_id) {
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			// A new Message starts with arg1 0 and obj null. If the call throws, this same object
			// gets arg1 -1, which falls through to the final network-error branch.
			Message msg = new Message();

			@Override
			public void didCommand() {
				try {

					String pay_type = paymodes.getPay_type();
					// Pay type 46 uses the contract-pay call with the SDK's own return scheme, pay
					// type 47 and channel 57 use quick pay with the bind id, and everything else
					// uses the plain create call.
					if ("46".equals(pay_type)) {
						msg = mNetworkManager.createAlipayContractPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, "lepaysdk://lepaysdk_alipayreturn_page");
					} else if ("47".equals(pay_type)) {
						msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, paymodes.getBind_id());
					} else if ("57".equals(paymodes.getChannel_id())) {// 渠道 57 走快捷支付接口
						msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, paymodes.getBind_id());

					} else {
						msg = mNetworkManager.createPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, null, null, null);

					}
				} catch (LePaySDKException e) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
					e.printStackTrace();
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				// arg1 0 means a response to act on, 1 means a server error whose message is shown
				// before finishing, and 1033 only matters for pay type 47, where it opens the SMS
				// waiting dialog. Any other value is reported as a network error.
				if (msg.arg1 == 0) {
					ivProgress.setVisibility(View.GONE);
					Object obj = msg.obj;
					if (obj == null) {
						String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
						ToastUtils.makeText(context, errormsg);
						return;
					}
					JSONObject jsonObject = (JSONObject) obj;
					String content = jsonObject.optString("content");
					// The decoded content is a payment string for the Alipay or WeChat SDK, or a
					// URL to open for pay type 46.
					String decodedContent = URLDecoder.decode(content);
					final String pay_type = paymodes.getPay_type();
					// Stored before branching so that the broadcast receiver and the polling
					// started below can query by it.
					alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
					// Pay type is checked before channel, so channel 57 reaches its own branch
					// only when pay_type is none of 1, 2, 46 or 47.
					if ("1".equals(pay_type)) {
						// 支付宝支付

						mAliPay.pay(getActivity(), decodedContent);
					} else if ("2".equals(pay_type)) {// 微信支付

						if (mWxPay.isWXAppInstalled()) {
							if (mWxPay.isSupportWXPay()) {
								mWxPay.wxpay(decodedContent);
							} else {
								ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_wx_versions_nonsupport")));
							}
						} else {
							ToastUtils.makeText(context, "您还没安装微信");
							// A missing WeChat app closes the cashier, whereas an unsupported
							// WeChat version only shows a toast and leaves it open.
							getActivity().finish();

						}
					} else if ("46".equals(pay_type)) {// 支付宝免密快捷

						if (isAppInstalled(context, "com.eg.android.AlipayGphone")) {
							try {
								// Unregistering first keeps a repeated tap from registering twice.
								// unregisterReceiver throws when nothing is registered, and that
								// exception is swallowed.
								getActivity().unregisterReceiver(myBroadcastReciver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								IntentFilter intentFilter = new IntentFilter();
								intentFilter.addAction("cn.lepaysdk.alipay.action.broadcast");
								getActivity().registerReceiver(myBroadcastReciver, intentFilter);

								// 解码后的 content 作为跳转地址
								Uri parse = Uri.parse(decodedContent);
								Intent intent = new Intent(Intent.ACTION_VIEW, parse);

								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_alipay_no_install")));

						}
					} else if ("47".equals(pay_type)) {// 快捷支付
						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						// Resetting runCount gives this new polling chain the full retry budget.
						runCount = 0;
						validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);

					} else if ("57".equals(paymodes.getChannel_id())) {

						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						runCount = 0;
						validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
					} else {

						ToastUtils.makeText(context, "不支持此支付方式");
					}
				} else if (msg.arg1 == 1) {
					String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
					ToastUtils.makeText(context, errormsg);
					getActivity().finish();
				} else if (msg.arg1 == 1033 && "47".equals(paymodes.getPay_type())) {

					ivProgress.setVisibility(View.GONE);
					try {
						// When the 1033 response has no obj, the payment number from an earlier
						// response is kept.
						if (msg.obj != null) {
							JSONObject jsonObject = (JSONObject) msg.obj;
							alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
						}
					} catch (EmptyStackException e) {
						e.printStackTrace();
					}
					showWaitingDialog();
				} else {
					ToastUtils.makeText(context, "网络异常");
					getActivity().finish();
				}

			}
		});
	}

	/**
	 * Builds the list of every installed package name and checks for an exact match; an empty list
	 * returns false.
	 */
	public boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}

		}

		return pName.contains(packagename);
	}

	private void payCallBacks() {

		mAliPay.setAliPayCallback(new AliPayCallback() {

			@Override
			public void aliPayCalledBack(String result) {
				LOG.logI("支付宝" + result);
				AliPayResult aliPayResult = new AliPayResult(getActivity(), result);
				String resultStatus = aliPayResult.getStaus();
				// Status 9000 always opens the success status page, 4000 only toasts that the
				// wallet is missing, and any other status opens the failure page with the SDK's
				// result text.
				if (TextUtils.equals(resultStatus, "9000")) {
					cardPayHelper.showPayStatus(contextKey, ELePayState.OK, mTradeInfo.getPrice());

				} else if (TextUtils.equals(resultStatus, "4000")) {
					ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");

				} else {

					String msg = aliPayResult.getResult();

					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, msg);
				}

			}
		});

		mWxPay.setCallback(new WXPayCallback() {

			@Override
			public void wxPayCallback(BaseResp resp) {
				/*
				 * 0 支付成功 -1 错误 -2 用户取消
				 */
				if (resp.errCode == 0) {

					hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());

				} else {

					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr);
				}

			}
		});

	}

	/**
	 * Handles the broadcast that follows the pay-type-46 deep link, then unregisters itself.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.lepaysdk.alipay.action.broadcast")) {
				String alipay_trade_status = intent.getStringExtra("alipay_trade_status");
				// Any value other than "success" counts as failure.
				boolean paySuccessBol = alipay_trade_status.equals("success") ? true : false;

				if (paySuccessBol) {

					// With a known payment number, success is confirmed by querying the server
					// instead of trusting the broadcast.
					if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {

						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						runCount = 0;
						validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);

					} else {

						hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());

					}

				} else {
					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
				}

			}

			// Runs for every delivered intent, so the receiver handles at most one broadcast per
			// registration.
			getActivity().unregisterReceiver(this);
		}

	}

	/**
	 * config.hasShowPaySuccess chooses between the SDK status page and ending at once through
	 * LePay.finishPay with RESULT_OK. The same path is also used for FAILT and WAITTING states.
	 */
	private void hasShowPaySuccess(String contextKey2, ELePayState state, String price) {
		if (config.hasShowPaySuccess) {
			cardPayHelper.showPayStatus(contextKey2, state, price);

		} else {
			LePay.getInstance(getActivity()).finishPay(contextKey2, state, price);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * Shared by all polling chains; every entry point sets it to 0 before its first
	 * validOrderState.
	 */
	int runCount = 0;
	/**
	 * Holds the delayed polling tasks; onDestroy removes them all.
	 */
	final Handler handler = new Handler();

	/**
	 * The dialog has no close button and ignores outside touches, so only the result button
	 * dismisses it. That button starts polling with isShowWaitingFail true, so running out of
	 * polls reports FAILT instead of WAITTING.
	 */
	public void showWaitingDialog() {
		View waitingView = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_pay_waiting"), null);
		TextView tv_state = (TextView) waitingView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
		TextView tv_stateDes = (TextView) waitingView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
		TextView tv_ok = (TextView) waitingView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));

		tv_state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！");
		tv_stateDes.setText("支付前请不要关闭窗口");
		tv_ok.setText("查看支付结果");

		LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
		builder.setContentView(waitingView);
		final LePayCustomDialog lePayCustomDialog = builder.create();
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lePayCustomDialog.dismiss();
				String merchant_business_id = mTradeInfo.getMerchant_business_id();

				runCount = 0;
				validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, true);

			}
		});
		builder.hideCloseButton();
		lePayCustomDialog.setCanceledOnTouchOutside(false);
		builder.getTv_Title().setVisibility(View.GONE);

		lePayCustomDialog.show();

	}

	/**
	 * Every caller passes alipay_lepay_payment_no as both the first and third argument. Only the
	 * first reaches queryOrderState; lepayPaymentNo is just carried into retries.
	 */
	void validOrderState(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
		cardPayHelper.queryOrderState(lepay_order_no, merchant_business_id, null, new TaskListener<Bundle>() {

			@Override
			public void onPreExcuete() {

			}

			@Override
			public void onFinish(TaskResult<Bundle> result) {
				if (result.isOk()) {
					hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
				} else {
					Bundle bundle = result.getResult();
					if (bundle.containsKey(Result.ResultConstant.errorcode)) {
						int errorCode = bundle.getInt(Result.ResultConstant.errorcode);
						// 2005 is the only error code that schedules another poll; every other
						// error ends the flow.
						if (errorCode == 2005) {

							getOrderStateTimerTask(lepay_order_no, merchant_business_id, lepayPaymentNo, isShowWaitingFail);
						} else {

							// The failure status is skipped when cardPayHelper.hasToast is set.
							if (!cardPayHelper.hasToast) {
								cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());

							}
						}

					} else {

						if (!cardPayHelper.hasToast) {
							cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());

						}
					}
				}

			}
		});
	}

	/**
	 * 订单状态不确定时，定时去轮询
	 * 
	 * @param lepay_order_no
	 * @param merchant_business_id
	 */
	void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
		// Each 2005 reply schedules one task 3 s later. Starting from runCount 0, queries run at
		// counts 0 to 10, so there are 11 polls after the first query, and the 12th task, at count
		// 11, stops after about 36 s.
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				// Stops the chain once the fragment is detached, since the final step uses
				// getActivity.
				if (getActivity() == null) {
					return;
				}
				if (runCount > 10) {
					// 轮询次数用尽，结束等待
					mProgressDialog.hide();
					if (isShowWaitingFail) {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, mTradeInfo.getPrice());
					} else {

						hasShowPaySuccess(contextKey, ELePayState.WAITTING, mTradeInfo.getPrice());
					}
					return;
				}

				validOrderState(lepay_order_no, merchant_business_id, lepayPaymentNo, isShowWaitingFail);
				runCount += 1;

			}
		};
		handler.postDelayed(task, 1000 * 3);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending poll, so no query fires after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		try {
			getActivity().unregisterReceiver(myBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ivProgress != null) {
			ivProgress.clearAnimation();

		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Every key event is consumed; only back does anything, and it closes the cashier without
		// reporting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().finish();
		}

		return true;
	}
}
