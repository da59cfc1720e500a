/*
 * Runs a half-screen cashier: it reads the payment info, config and context key from the intent,
 * obtains the trade, and shows a cashier fragment chosen from the trade's locale. With
 * hasMultiTask the trade is fetched over the network through the cn or hk request, and onResult
 * fills a TradeInfo from the parsed info string before building the fragment; otherwise the trade
 * already stored under contextKey is used. After a payment returns, loopOrderState queries the
 * order state and re-polls every 2 seconds while the server answers 2005. It then either shows a
 * result fragment or finishes with an ePayStatus/content result, depending on
 * config.hasShowPaySuccess.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.callback.RefreshDataCallback;
import com.letv.lepaysdk.fragment.AbroadCashierFragment;
import com.letv.lepaysdk.fragment.CustomVideoCashierFragment;
import com.letv.lepaysdk.fragment.HalfCNCashierFragment;
import com.letv.lepaysdk.fragment.HalfPayResultFragment;
import com.letv.lepaysdk.fragment.HalfUPPayBindFragment;
import com.letv.lepaysdk.fragment.HalfUPPayQuickFragment;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.PackageUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.Map;

public class HalfCashierAcitivity extends BaseActivity {

	/**
	 * The locale-chosen cashier fragment; stacked fragments hide it rather than remove it.
	 */
	private Fragment mainFragment;
	/**
	 * The most recently added fragment; right after initFragment it is the same object as
	 * mainFragment.
	 */
	private Fragment otherFragment;
	private LePayConfig config;
	private String lepayinfo;
	private Context context;
	/**
	 * Built in checkData after contextKey has been read from the intent.
	 */
	private CardPayHelper cardPayHelper;
	/**
	 * Schedules the 2-second order-state re-polls.
	 */
	final Handler handler = new Handler();
	/**
	 * Counts the delayed re-queries already run in the current polling loop; the runnable gives up
	 * once it exceeds 4.
	 */
	private int runCount = 0;
	MProgressDialog mProgressDialog;

	/**
	 * Used for order queries and result fragments; created in initCardPayHelper, which runs before
	 * checkData reads contextKey from the intent.
	 */
	CardPayHelper payHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		context = this;
		setContentView(ResourceUtil.getLayoutResource(context, "lepay_cashier_acitivity"));
		// Order matters: this creates the progress dialog that visablePanel needs, and checkData
		// must load config before payTask reads config.hasMultiTask.
		initCardPayHelper();
		checkData();
		payTask();

		String user_id = mTradeInfo.getUserId();
		String merchant_business_id = mTradeInfo.getMerchant_business_id();
		String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
		// Reports a launch event with flag "1"; uploadLaunchPoint sends the same event with "0".
		LePayAgnesManger.getInstance().addAppLaunch(user_id, merchant_business_id, isContinuousmonth, "1");
	}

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
	 * Locale "America" or "hk" gives the abroad cashier; any other locale gives the custom video
	 * cashier when config.eCustomPayType is set, else the CN cashier, whose refresh callback
	 * refetches the trade through cnPay.
	 */
	public void initFragment(){
		String locale = mTradeInfo.getLocale();
        if ("America".equals(locale)) {
            mainFragment = new AbroadCashierFragment();
        } else if ("hk".equals(locale)) {
            mainFragment = new AbroadCashierFragment();
        } else {
            if (config.eCustomPayType != null) {
                mainFragment = new CustomVideoCashierFragment();
            } else {
                mainFragment = new HalfCNCashierFragment();
                ((HalfCNCashierFragment) mainFragment).setRefreshDataCallback(new RefreshDataCallback() {
                    @Override
                    public void onRefresh(boolean isRefresh) {
                        LOG.logD("onRefresh()");
                        if (lepayinfo != null) {
                            cnPay(lepayinfo);
                        }
                    }
                });
            }
        }
		buildFragment(mainFragment, null, false);
	}

	/**
	 * Every fragment gets the trade, context key and config as arguments, plus the pay mode when
	 * one is given; with hidden true the main fragment is hidden, so only the new one is visible.
	 * Any exception in the transaction is printed and otherwise ignored.
	 */
	void buildFragment(Fragment fragment, Paymodes paymodes, boolean hidden) {
		try{
			otherFragment = fragment;
			Bundle bundle = new Bundle();
	        bundle.putSerializable("TradeinfoTAG", mTradeInfo);
	        bundle.putString("lepay_context", contextKey);
	        bundle.putSerializable("lepay_config", config);
	        if(paymodes != null){
	        	bundle.putSerializable("PaymodesTAG", paymodes);
	        }
	        otherFragment.setArguments(bundle);
	        
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	        transaction.add(ResourceUtil.getIdResource(context, "lepay_content"),otherFragment);
	        if(hidden){
	        	transaction.hide(mainFragment);
	        }
	        transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses a stacked bind or quick fragment: removes otherFragment, re-shows mainFragment,
	 * then clears the reference.
	 */
	public void backMainFragment(){
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(otherFragment);
		transaction.show(mainFragment);
		transaction.commit();
        otherFragment = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports CANCEL to LePay and finishes with RESULT_CANCELED before the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL,
					"\u7528\u6237\u53d6\u6d88");
            setResult(RESULT_CANCELED, ELePayState.CANCEL,
                    "\u7528\u6237\u53d6\u6d88");
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Whatever state is passed, the result screen shown here uses the success style; only the
	 * finishing branch forwards eLePayState.
	 */
	private void hasShowPaySuccess(String contextKey, ELePayState eLePayState, String desc) {
	    if (config.hasShowPaySuccess) {
             payResultState(desc, HalfPayResultFragment.PayResultState.paySuccess);
        } else {
            LePay.getInstance(this).finishPay(contextKey, eLePayState, desc);
            setResult(RESULT_OK, eLePayState, desc);
        }
	}

    void payOrderStatus() {
        // An order status of 1 shows an already-paid message on the success result screen instead
        // of letting the user pay again.
        if (mTradeInfo.getOrderstatus() == 1) {
            payResultState("订单已支付，请勿重复支付", HalfPayResultFragment.PayResultState.paySuccess);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logD("onActivityResult");
        // A result carrying "pay_result" starts polling only when the value is "success", ignoring
        // case; any other value does nothing.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
            if ("success".equalsIgnoreCase(data.getExtras().getString("pay_result"))) {
                String mid = mTradeInfo.getMerchant_business_id();
                String lepayOrderId = mTradeInfo.getLepay_order_no();
                String price = mTradeInfo.getPrice();
                loopOrderState(lepayOrderId, mid, null, false, price, null);
            }
        } else {
            // Without "pay_result", only RESULT_OK is handled; other result codes are ignored.
            if (resultCode == RESULT_OK) {
                LOG.logD("data:" + data);
                if (data != null) {
                    final String lepay_payment_no = data.getStringExtra("key_lepay_payment_no");
                    LOG.logD("lepay_payment_no:" + lepay_payment_no);
                    String mid = mTradeInfo.getMerchant_business_id();
                    String lepayOrderId = mTradeInfo.getLepay_order_no();
                    String price = mTradeInfo.getPrice();
                    // A non-empty "key_lepay_payment_no" is polled in place of the order number;
                    // for example, an empty or missing extra falls back to getLepay_order_no().
                    loopOrderState((TextUtils.isEmpty(lepay_payment_no)) ? lepayOrderId : lepay_payment_no, mid, null,
                            false, price, null);
                } else {
                    payResultState("支付失败", HalfPayResultFragment.PayResultState.payFailt);
                }

            }
        }
    }

	private void payTask() {
		if (config.hasMultiTask) {
			payMultiTask(lepayinfo);
		} else {
			paySingleton();
		}
	}

    /**
     * Uses the trade already stored under contextKey; if none is stored, no fragment is built.
     */
    void paySingleton() {
        mTradeInfo = mTradeManager.getTradeInfo(contextKey);
        if (mTradeInfo != null) {
        	//选择支付方式窗口
            initFragment();
            //更新订单的状态（提示订单已支付）
            payOrderStatus();
            uploadLaunchPoint();
        }
    }

	public void payMultiTask(String payInfo) {
		// The host is chosen before the request. HK and US both take the hk request, and any other
		// country, including null, takes the cn request.
		Constants.NetWorkURl.chooseHost(context,config.eLePayCountry);
		if (ELePayCountry.HK.equals(config.eLePayCountry)) {
			hkPay(payInfo);
		}else if (ELePayCountry.US.equals(config.eLePayCountry)) {
			hkPay(payInfo);
		} else {
			cnPay(payInfo);
		}
	}

	private void cnPay(final String payInfo) {
		final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(payInfo);
		// The request is sent only when the package "com.letv.lepaysdk" is not installed;
		// otherwise nothing is fetched and no fragment is built.
		if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {
			lePayHelper.cnPay(payInfo, new TaskListener<Message>() {
				@Override
				public void onPreExcuete() {
					MProgressDialog.showProgressDialog(context);
				}

				@Override
				public void onFinish(TaskResult<Message> taskResult) {
					Message message = taskResult.getResult();
					onResult(message, paramMaps);
				}
			});
		}
	}

	private void hkPay(final String payInfo) {
		final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(payInfo);
		NetworkUtils.keysToValues(paramMaps, "merchant_no");
		if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {
			lePayHelper.hkPay(payInfo, new TaskListener<Message>() {
				@Override
				public void onPreExcuete() {
					MProgressDialog.showProgressDialog(context);
				}

				@Override
				public void onFinish(TaskResult<Message> taskResult) {
					Message message = taskResult.getResult();
					onResult(message, paramMaps);
				}
			});
		}
	}

	/**
	 * A null message or arg1 == -1 is treated as a network error (toast and NONETWORK); arg1 == 0
	 * with a TradeInfo builds the cashier; anything else finishes with FAILT and the server's
	 * error message.
	 */
	private void onResult(Message message, Map<String, String> paramMaps) {
		MProgressDialog.dismissProgressDialog();
		if (message != null && message.arg1 != -1) {
			if (message.arg1 == 0) {
				TradeInfo tradeInfo = (TradeInfo) message.obj;
				if (tradeInfo == null) {
					setResult(RESULT_CANCELED, ELePayState.FAILT,
							message.getData().getString(Result.ResultConstant.errormsg));
					return;
				}
				// These fields come from the caller's info string, not the server reply, and
				// overwrite the corresponding TradeInfo values.
				String merchant_no = NetworkUtils.keysToValues(paramMaps, "merchant_no");
				String locale = NetworkUtils.keysToValues(paramMaps, "locale");
				String language = NetworkUtils.keysToValues(paramMaps, "language");
				String product_desc = NetworkUtils.keysToValues(paramMaps, "product_desc");
				String isContinuousmonth = NetworkUtils.keysToValues(paramMaps, "isContinuousmonth");
				String product_id = NetworkUtils.keysToValues(paramMaps, "product_id");
				if (!TextUtils.isEmpty(merchant_no)) {
					tradeInfo.setMerchant_no(merchant_no);
				}
				String user_id = NetworkUtils.keysToValues(paramMaps, "user_id");
				tradeInfo.setUserId(user_id);
				tradeInfo.setLocale(locale);
				tradeInfo.setLanguage(language);
				tradeInfo.setProduct_desc(product_desc);
				tradeInfo.setIsContinuousmonth(isContinuousmonth);
				tradeInfo.setProduct_id(product_id);
				tradeInfo.setMerchant_no(merchant_no);

				String merchant_business_id = tradeInfo.getMerchant_business_id();
				LePayAgnesManger.getInstance().addAppLaunch(user_id, merchant_business_id, isContinuousmonth, "1");
				// The trade is stored under contextKey and read back, so mTradeInfo is the
				// instance the manager holds; its sign is handed to the network manager.
				mTradeManager.putTradeInfo(contextKey, tradeInfo);
				mNetworkManager.setSign(tradeInfo.getSign());
				mTradeInfo = mTradeManager.getTradeInfo(contextKey);
                //选择支付方式窗口
                initFragment();
                //更新订单的状态（提示订单已支付）
                payOrderStatus();
			} else {
				setResult(RESULT_CANCELED, ELePayState.FAILT,
						message.getData().getString(Result.ResultConstant.errormsg));
			}
		} else {
			ToastUtils.makeText(context, "网络异常");
			setResult(RESULT_CANCELED, ELePayState.NONETWORK,
					message != null ? message.getData().getString(Result.ResultConstant.errormsg) : null);
		}
	}

	/**
	 * The status is stored as the enum object, which LePayEntryActivity reads back and casts;
	 * every call finishes the activity.
	 */
	private void setResult(int code, ELePayState ePayStatus, String content) {
		Intent intent = new Intent();
		intent.putExtra("ePayStatus", ePayStatus);
		intent.putExtra("content", content);
		setResult(code, intent);
		finish();
	}

	/**
	 * Stacks the bind fragment over the hidden main fragment; backMainFragment undoes this.
	 */
	public void goToUPPayBind(Paymodes paymodes) {
		buildFragment(new HalfUPPayBindFragment(), paymodes, true);
	}

	public void goToUPPayQuick(Paymodes paymodes) {
		buildFragment(new HalfUPPayQuickFragment(), paymodes, true);
	}
	
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //上报appquit
		uploadExitPoint();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    void initCardPayHelper(){
    	payHelper = new CardPayHelper(context,contextKey);
		mProgressDialog = new MProgressDialog(context);
    }
    

	/**
	 * Starts a fresh loop with runCount 0. The initial query plus up to five delayed re-queries
	 * run, about 12 seconds in total, before a still-waiting order is reported as failed.
	 */
	public void loopOrderState(final String lepay_order_no, final String merchant_business_id, final String channel_id,
			final boolean isShowWaitingFail, final String price, final PayResultCallBack payResultCallBack) {

		visablePanel(true);
		runCount = 0;
		validOrderState(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, price, payResultCallBack);
	}

	/**
	 * Resumes with a caller-given count: for example, runCount 4 allows one re-query after the
	 * initial one before the loop gives up.
	 */
	public void loopOrderState(final String lepay_order_no, final String merchant_business_id, final String channel_id,
			final boolean isShowWaitingFail, final String price, final PayResultCallBack payResultCallBack,int runCount) {

		visablePanel(true);
		this.runCount = runCount;
		validOrderState(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, price, payResultCallBack);
	}

	void validOrderState(final String lepay_order_no, final String merchant_business_id, final String channel_id,
			final boolean isShowWaitingFail, final String price, final PayResultCallBack payResultCallBack) {
		payHelper.queryOrderState(lepay_order_no, merchant_business_id, channel_id, new TaskListener<Bundle>() {

			@Override
			public void onPreExcuete() {
			}

			@Override
			public void onFinish(TaskResult<Bundle> taskResult) {
				if (taskResult.isOk()) {
					visablePanel(false);
					// On success the price string is what is passed as the description shown or
					// reported.
					hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
				} else {
					Bundle bundle = taskResult.getResult();
					if (bundle.containsKey(Result.ResultConstant.errorcode)) {
						int errorCode = bundle.getInt(Result.ResultConstant.errorcode);
						// 2005: order still waiting, poll again later
						if (errorCode == 2005) {
							getOrderStateTimerTask(lepay_order_no, merchant_business_id, channel_id,
									isShowWaitingFail, price, payResultCallBack);
						} else if (errorCode == 1029) {
							if (!payHelper.hasToast) {
								payResultState(taskResult.getDesc(), HalfPayResultFragment.PayResultState.payFailt);
							}
							visablePanel(false);
						} else {
							if (!payHelper.hasToast) {
								payResultState(taskResult.getDesc(), HalfPayResultFragment.PayResultState.payFailt);
							}
							visablePanel(false);
						}
					} else {
						// A failed query with no error code also ends in failure rather than
						// another poll.
						if (!payHelper.hasToast) {
							payResultState("支付失败", HalfPayResultFragment.PayResultState.payFailt);
						}
						visablePanel(false);
					}

				}
			}
		});
	}

	void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id,
			final String channel_id, final boolean isShowWaitingFail, final String price,
			final PayResultCallBack payResultCallBack) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Trace: the first timer sees 0 and re-queries, then sets 1; the sixth timer sees
				// 5, hides the dialog and reports FAILT.
				if (runCount > 4) {
					mProgressDialog.hide();

					if (isShowWaitingFail) {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败", payResultCallBack);
					} else {
						hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败", payResultCallBack);
					}
					return;
				}
				validOrderState(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, price,
						payResultCallBack);
				// Incremented after the query is dispatched; the query completes asynchronously,
				// so the next timer sees the new count.
				runCount++;
			}
		};
		// Each 2005 answer schedules one new check 2000 ms later on the handler.
		handler.postDelayed(runnable, 2000);
	}

	public void hasShowPaySuccess(String contextKey, ELePayState eLePayState, String desc,
			final PayResultCallBack payResultCallBack) {
		visablePanel(false);
		// With the success screen enabled, FAILT selects the failure style and any other state the
		// success style; otherwise LePay is notified and the activity finishes with RESULT_OK for
		// both outcomes.
		if (config.hasShowPaySuccess) {
			if (ELePayState.FAILT.equals(eLePayState)) {
				payResultState(desc, HalfPayResultFragment.PayResultState.payFailt);
			} else {
				payResultState(desc, HalfPayResultFragment.PayResultState.paySuccess);
			}
		} else {
			LePay.getInstance(this).finishPay(contextKey, eLePayState, desc);
			// 结果通知给调用者
			setResult(RESULT_OK, eLePayState, desc);
		}
	}

	public void payResultState(String desc, HalfPayResultFragment.PayResultState ePayResultState) {

		// Selecting re-pay on the result fragment only writes a log entry.
		payHelper.showResultFragment(contextKey, desc, ePayResultState, new PayResultCallBack() {
			@Override
			public void onRePay() {
				LOG.logD("payResultState");
			}
		});
	}

	/**
	 * Resets the poll counter and shows the dialog, but sends no query.
	 */
	public void unPayvalidOrderState(String lepayOrderNo) {

		runCount = 0;
		visablePanel(true);
	}

	/**
	 * false hides the shared progress dialog and true shows it; the dialog is created in
	 * initCardPayHelper.
	 */
	public void visablePanel(boolean enable) {
		LOG.logI("visablePanel＝" + enable);
		if (!enable) {
			mProgressDialog.hide();
		} else {
			mProgressDialog.show();
		}
	}

	/**
	 * 流程开始结束监控
	 */
	void uploadLaunchPoint() {
		String user_id = mTradeInfo.getUserId();
		String merchant_business_id = mTradeInfo.getMerchant_business_id();
		String isContinuousmonth = mTradeInfo.getIsContinuousmonth();

		// Launch event with flag "0", sent from paySingleton after the fragment is built.
		LePayAgnesManger.getInstance().addAppLaunch(user_id, merchant_business_id, isContinuousmonth, "0");
	}

	void uploadExitPoint() {
		String user_id = mTradeInfo.getUserId();
		LePayAgnesManger.getInstance().addAppQuit(user_id);
	}

}
