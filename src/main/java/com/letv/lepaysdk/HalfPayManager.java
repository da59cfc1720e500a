/*
 * Shows a half-screen payment fragment inside a host activity and routes its outcomes to the
 * caller's callback. The constructor stores the activity, payment info string, callback and
 * config. It then picks the CN network host and has showHalfPay replace any fragment tagged
 * "lepay_half" with a fresh HalfPayFragment. A success reports OK directly, or stacks a result
 * fragment when config.hasShowPaySuccess is set; a failure always stacks a result fragment. A
 * failure reported from that result fragment runs showHalfPay again, and so does a
 * CHANGED_CONFIG_ACTION broadcast once registerReceiver has been called.
 */
package com.letv.lepaysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.letv.lepaysdk.fragment.HalfPayFragment;
import com.letv.lepaysdk.fragment.HalfPayResultFragment;
import com.letv.lepaysdk.utils.LOG;

/**
 * 乐付半屏方式(半屏的所有方式在这里实现)
 */
public class HalfPayManager {

	/** 配置变更广播的 action */
	public static String CHANGED_CONFIG_ACTION = "com.letv.lepaysdk.halfpay.changedconfig_action";
	/** 半屏收银台Fragment */
	private HalfPayFragment halfPayFragment;

	/**
	 * Payment info string, passed unchanged under the key "lepayinfo" in the arguments of every
	 * HalfPayFragment created here.
	 */
	private String lepayinfo;

	/**
	 * Host activity that owns the fragment manager and the receiver registration; the
	 * fragment-touching paths check that it is non-null and not finishing first.
	 */
	private FragmentActivity mActivity;

	/**
	 * Receives the final state sent from this class: OK, CANCEL or FAILT, together with a result
	 * string.
	 */
	private LePay.ILePayCallback callback;

	/**
	 * Only its hasShowPaySuccess flag is read here, to decide whether a success shows a result
	 * page.
	 */
	private LePayConfig config;

	public HalfPayManager(FragmentActivity mAct, String lepayinfo,
			LePay.ILePayCallback callback, LePayConfig globalConfig) {
		// All four fields must be set before showHalfPayFragment runs, because it and the
		// listeners read them.
		mActivity = mAct;
		this.lepayinfo = lepayinfo;
		this.callback = callback;
		config = globalConfig;

		// 数据设置
		showHalfPayFragment();
	}

	/**
	 * 注册广播
	 */
	void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CHANGED_CONFIG_ACTION);
		// The registered receiver is this manager's broadcastReceiver field, so each matching
		// broadcast rebuilds the half-screen fragment on this instance.
		mActivity.registerReceiver(broadcastReceiver, filter);
	}

	private void showHalfPayFragment() {
		// 选择网络请求的主机
		Constants.NetWorkURl.chooseHost(mActivity,ELePayCountry.CN);

		// 显示收银台Fragment
		halfPayFragment = new HalfPayFragment();

		Bundle bundle = new Bundle();
		bundle.putString("lepayinfo", lepayinfo);
		halfPayFragment.setArguments(bundle);

		showHalfPay();
	}

	/**
	 * 移除旧的半屏Fragment并重新显示，同时设置支付结果回调
	 */
	private void showHalfPay() {
		LOG.logD("activity: "+mActivity);
		if (mActivity != null && !mActivity.isFinishing()) {
			final FragmentManager manager = mActivity.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// The fixed tag lets each call find and remove the fragment from the previous call
			// before adding the new one under the same tag.
			Fragment old = manager.findFragmentByTag("lepay_half");
			if (old != null) {
				transaction.remove(old);
			}
			// With the transaction on the back stack, a back press can pop the half-screen
			// fragment.
			transaction.addToBackStack(null);

			halfPayFragment = new HalfPayFragment();

			Bundle bundle = new Bundle();
			bundle.putString("lepayinfo", lepayinfo);
			halfPayFragment.setArguments(bundle);

			transaction.add(halfPayFragment, "lepay_half");
			transaction.commitAllowingStateLoss();
			transaction.show(halfPayFragment);

			// 回调调用
			halfPayFragment.setPayResultListener(new HalfPayFragment.PayResultListener() {
				/**
				 * 支付成功回调
				 * 
				 * @param payReult
				 */
				@Override
				public void paySuccess(String payReult) {
					if (mActivity != null && !mActivity.isFinishing()) {
						// 移除
						halfPayFragment.dismiss();
						LOG.logD("HalfPayManager paySuccess");
						// 如果配置了显示支付成功页，则显示结果页
						if (config.hasShowPaySuccess) {
							HalfPayResultFragment resultFragment = new HalfPayResultFragment();
							Bundle bundle = new Bundle();
							bundle.putString("payResult", payReult);
							bundle.putSerializable("payState",
									HalfPayResultFragment.PayResultState.paySuccess);
							resultFragment.setArguments(bundle);

							resultFragment
									.setPayResultListener(new HalfPayResultFragment.PayStateResultListener() {

										@Override
										public void paySuccess(String payReult) {
											LOG.logD("HalfPayResultFragment paySuccess: "
													+ payReult);
											callback.payResult(
													ELePayState.OK, payReult);
										}

										@Override
										public void payFailt(String payReult) {
											// The caller is not notified here; the flow restarts
											// with a new half-screen fragment built from the same
											// lepayinfo.
											LOG.logD("HalfPayResultFragment payFailt: "
													+ payReult);
											// 返回到半屏状态
											showHalfPay();
										}

										@Override
										public void cancel() {
											LOG.logD("HalfPayResultFragment cancel()");
											callback.payResult(
													ELePayState.CANCEL,
													"cancel");
										}
									});

							FragmentTransaction fragment = manager
									.beginTransaction();
							fragment.addToBackStack(null);
							// Success and failure pages use different tags ("lepay_paySuccess" and
							// "lepay_payFailt").
							fragment.add(resultFragment, "lepay_paySuccess");
							fragment.commitAllowingStateLoss();
							fragment.show(resultFragment);
						} else {
							callback.payResult(ELePayState.OK, payReult);
						}
					}else{
						LOG.logD("activity is null or finish or destroy");
					}
				}

				/**
				 * 支付失败回调
				 * 
				 * @param payReult
				 */
				@Override
				public void payFailt(String payReult) {
					if (mActivity != null && !mActivity.isFinishing()) {
						// 移除
						halfPayFragment.dismiss();
						LOG.logD("HalfPayManager payFailt: " + payReult);

						// Unlike the success path, a failure always shows the result page,
						// whatever the config says.
						HalfPayResultFragment resultFragment = new HalfPayResultFragment();
						Bundle bundle = new Bundle();
						bundle.putString("payResult", payReult);
						bundle.putSerializable("payState",
								HalfPayResultFragment.PayResultState.payFailt);
						resultFragment.setArguments(bundle);

						resultFragment
								.setPayResultListener(new HalfPayResultFragment.PayStateResultListener() {

									@Override
									public void paySuccess(String payReult) {
										LOG.logD("HalfPayResultFragment paySuccess: "
												+ payReult);
										callback.payResult(ELePayState.OK,
												payReult);
									}

									@Override
									public void payFailt(String payReult) {
										// As on the success page, a failure here sends the user
										// back to a rebuilt half-screen fragment instead of
										// reporting to the caller.
										LOG.logD("HalfPayResultFragment payFailt: "
												+ payReult);
										// 返回到半屏状态
										showHalfPay();
									}

									@Override
									public void cancel() {
										LOG.logD("HalfPayResultFragment===cancel()");
										callback.payResult(ELePayState.CANCEL,
												"cancel");
									}
								});

						FragmentTransaction fragment = manager
								.beginTransaction();
						fragment.addToBackStack(null);
						fragment.add(resultFragment, "lepay_payFailt");
						fragment.commitAllowingStateLoss();
						fragment.show(resultFragment);
					}else{
						LOG.logD("activity is null or finish or destroy");
					}

				}

				/**
				 * 取消回调 半屏中调用
				 */
				@Override
				public void cancel() {
					LOG.logD("HalfPayManager===cancel");
					// Cancelling from the half-screen fragment reports CANCEL with the literal
					// string "cancel" and shows no result page.
					callback.payResult(ELePayState.CANCEL, "cancel");
				}
				/**
				 * 数据请求失败
				 * @param resultInfo
				 */
				@Override
				public void dataFailtCancel(String resultInfo) {
					LOG.logD("HalfPayManager dataFailtCancel===" + resultInfo);
					// A data request failure goes straight to the caller as FAILT with the
					// fragment's own message, skipping the result page.
					callback.payResult(ELePayState.FAILT, resultInfo);
				}
			});
		} else {
			LOG.logD("activity is null or finish or destroy");
		}

	}

	/**
	 * 广播接收数据
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.logD("onReceive reStart fragment");
			// Any non-null intent that reaches this receiver rebuilds the fragment; the action was
			// already matched by the filter at registration.
			if (intent != null) {
				intent.getAction();
				// 重新加载状态
				showHalfPay();
			} else {
				LOG.logD("onReceive intent is null");
			}
		}
	};

}
