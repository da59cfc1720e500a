/*
 * Runs a half-screen quick card payment confirmed by an SMS code. The page shows the bound phone
 * number masked and asks the server for a code through CardPayHelper. It then locks the code
 * button for sixty seconds with a countdown. Only after a successful code request does
 * hasGetVerifyCode let the pay button submit, and a successful payment hands the returned payment
 * number to the host activity for order polling. Back and cancel both return to the main fragment.
 * The host activity is captured in onCreate and the helper is built in onActivityCreated, and the
 * button handlers use both.
 */
package com.letv.lepaysdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.activity.HalfCashierAcitivity;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.tracker2.enums.EventType;

import org.json.JSONObject;

/**
 * 半屏银联快捷
 *
 */
public class HalfUPPayQuickFragment extends BaseFragment{
	/**
     * Which actually wrapping the context
     */
	private HalfCashierAcitivity context;
	
	private EditText et_half_uppay_quick_checkcode;
	
	private TextView lepay_half_uppay_quick_phone;
	
	private TextView tv_half_uppay_quick_paynow;
	
	private TextView tv_half_uppay_quick_cancle;
	
	private Button lepay_half_uppay_bt_checkcode;
	
	private TextView tv_half_uppay_quick_checkcode_error;
	
	
	/**
	 * Built in onActivityCreated from the host activity and contextKey, and used for both the code
	 * request and the payment.
	 */
	CardPayHelper payHelper;
	
	private MessageCountTimer mMessageTimer;
	
	/**
	 * Set only by a successful code request and never reset here, so one success allows any number
	 * of later pay attempts.
	 */
	private boolean hasGetVerifyCode = false;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException under any other host activity, and every later
		// callback uses this reference.
		context = (HalfCashierAcitivity) getActivity();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics start event for this page; the matching end event is sent in onDestroy.
		LePayAgnesManger.getInstance().addAc("11.0",EventType.acStart);
		// The root view must be focusable and focused to receive key events, so the back-key
		// handler below depends on these two calls.
		getView().setFocusableInTouchMode(true);
	    getView().requestFocus();
	    getView().setOnKeyListener(new View.OnKeyListener() {

	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Acts on key-down only, and returns true so the back press is consumed rather
	            // than passed on to the activity.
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
	
	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(context, "lepay_half_uppay_quick_fragment");
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initCardPayHelper();
	}

	@Override
	public void initView(){
		TextView tv_actionbar = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar_main_title"));
		tv_actionbar.setText(getString(ResourceUtil.getStringResource(getActivity(), "lepay_half_uppay_title")));
		et_half_uppay_quick_checkcode = (EditText)findViewById(ResourceUtil.getIdResource(getActivity(), "et_half_uppay_quick_checkcode"));
		lepay_half_uppay_quick_phone = (TextView)findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_half_uppay_quick_phone"));
		tv_half_uppay_quick_paynow = (TextView)findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_quick_paynow"));
		tv_half_uppay_quick_cancle = (TextView)findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_quick_cancle"));
		lepay_half_uppay_bt_checkcode = (Button)findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_half_uppay_bt_checkcode"));
		tv_half_uppay_quick_checkcode_error = (TextView)findViewById(ResourceUtil.getIdResource(getActivity(), "tv_half_uppay_quick_checkcode_error"));
		//初始化将手机号展示
		String tempPhoneNum = paymodes.getPhone_no();
		// Masks the middle digits: 13812345678 keeps 1381 and 5678 and shows 1381****5678. Numbers
		// of seven characters or fewer show only ****.
		if(!TextUtils.isEmpty(tempPhoneNum)&&tempPhoneNum.length()>7){
			String temp3 = tempPhoneNum.substring(0, 4);
			String temp4 = tempPhoneNum.substring(7);
			lepay_half_uppay_quick_phone.setText(temp3+"****"+temp4);
		}else{
			lepay_half_uppay_quick_phone.setText("****");
		}
		lepay_half_uppay_bt_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				getVerifyCode();
			}
		});
		et_half_uppay_quick_checkcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the empty-code error as soon as any text is present. The error is shown
				// again only on focus loss or on a pay attempt with an empty field.
				if(!TextUtils.isEmpty(et_half_uppay_quick_checkcode.getText().toString())){
					tv_half_uppay_quick_checkcode_error.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		et_half_uppay_quick_checkcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tv_half_uppay_quick_checkcode_error.setVisibility(View.GONE);
				}
				else{
					// Leaving the field while it is empty shows the error; gaining focus always
					// hides it.
					if(TextUtils.isEmpty(et_half_uppay_quick_checkcode.getText().toString())){
						tv_half_uppay_quick_checkcode_error.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		tv_half_uppay_quick_paynow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payForUPPayQuick();
			}
		});
		tv_half_uppay_quick_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackStackMain();
			}
		});
	}

	void initCardPayHelper(){
		payHelper = new CardPayHelper(context,contextKey);
	}
	
	void getVerifyCode(){
		PayCard payCardTemp = createGetVerifyCodeParams();
		// The loading panel is shown for the request and hidden in onFinish whatever the outcome.
		// The server's description is toasted on success and failure alike.
		context.visablePanel(true);
		payHelper.checkCode(payCardTemp, new TaskListener<String>() {
			@Override
			public void onPreExcuete() {}
			@Override
			public void onFinish(TaskResult<String> result) {
				context.visablePanel(false);
				if(result.isOk()){
					hasGetVerifyCode = true;
					startTimer();
				}
				ToastUtils.makeText(context, result.getDesc());
			}
		});
	}
	
	PayCard createGetVerifyCodeParams(){
		// Combines the order and business ids from the trade info with the card number, phone,
		// bind id and channel id of the selected card.
		String orderId = mTradeInfo.getLepay_order_no();
		String bizNo = mTradeInfo.getMerchant_business_id();
		PayCard card = new PayCard();
		card.setLepay_order_no(orderId);
		card.setMerchant_business_id(bizNo);
		card.setCardno(paymodes.getCard_no());
		card.setPhone(paymodes.getPhone_no());
		card.setBind_id(paymodes.getBind_id());
		card.setChannel_id(paymodes.getChannel_id());
		return card;
	}
	
	
	void payForUPPayQuick(){
		// The click is logged before validation, so rejected attempts are counted too.
		LePayAgnesManger.getInstance().addClick_version_pay("11.1","1",tv_half_uppay_quick_paynow.getText().toString(),null,null);
		
		String checkCode = et_half_uppay_quick_checkcode.getText().toString();
		if(TextUtils.isEmpty(checkCode)){
			tv_half_uppay_quick_checkcode_error.setVisibility(View.VISIBLE);
			return;
		}	
		// Blocks payment until a code request has succeeded, even if the user has typed a code.
		if(!hasGetVerifyCode){
			ToastUtils.makeText(context, "请重新获取验证码");
			return;
		}
		String channelId = paymodes.getChannel_id();
		String lepayOrderNo = mTradeInfo.getLepay_order_no();
		String bizNo = mTradeInfo.getMerchant_business_id();
		// The same entered code is passed as both the pay code and the verify code.
		validPayOk(channelId, lepayOrderNo, bizNo, checkCode,checkCode);
	}
	
	void validPayOk(String channelId, String lepayOrderId, String bizNo,
			String verifyCodePay,String verifyCode) {
		context.visablePanel(true);
		// An empty string fills the helper's last argument. On success, the lepay_payment_no from
		// the response, the business id and the price go to the activity's order polling; on
		// failure, only the error text is shown.
		payHelper.pay(channelId, lepayOrderId, bizNo, verifyCodePay, verifyCode,"",new TaskListener<JSONObject>() {
			@Override
			public void onPreExcuete() {}
			@Override
			public void onFinish(TaskResult<JSONObject> result) {
				context.visablePanel(false);
				if (result.isOk()) {
					String paymentNo = result.getResult().optString("lepay_payment_no");
					context.loopOrderState(paymentNo, mTradeInfo.getMerchant_business_id(), null, false, mTradeInfo.getPrice(), null);
				} else {
					ToastUtils.makeText(context, result.getDesc());
				}
			}
		});
	}
	
	void startTimer() {
		// Sixty seconds in total, with a tick every second.
		mMessageTimer = new MessageCountTimer(60 * 1000, 1000);
		mMessageTimer.start();
	}
	
	
	@Override
	public void onDestroy() {
		LePayAgnesManger.getInstance().addAc("11.0",EventType.acEnd);
		// Cancelling stops further ticks from writing to the button once the fragment is
		// destroyed.
		if (mMessageTimer != null) {
			mMessageTimer.cancel();
		}
		super.onDestroy();
	}

	private class MessageCountTimer extends CountDownTimer {
		public MessageCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restores the clickable button with its original text and background when the
			// countdown ends.
			lepay_half_uppay_bt_checkcode.setClickable(true);
			lepay_half_uppay_bt_checkcode.setText(ResourceUtil.getStringResource(context,"lepay_creditCards_getcheckcode"));
			lepay_half_uppay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context,"lepay_count_sms"));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick re-applies the gray background and disables clicks, so no new code can be
			// requested mid-countdown. For example, 45000 ms left shows 45秒后继续.
			lepay_half_uppay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context,"lepay_count_sms_gray"));
			lepay_half_uppay_bt_checkcode.setText(millisUntilFinished / 1000 + "秒后继续");
			lepay_half_uppay_bt_checkcode.setClickable(false);
		}
	}

	public void goBackStackMain() {
		// Logs the cancel button's text as the click label, even when this is reached through the
		// back key.
		LePayAgnesManger.getInstance().addClick_version("11.2","4",tv_half_uppay_quick_cancle.getText().toString(),null);
		context.backMainFragment();
	}
	
}
