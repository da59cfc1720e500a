/*
 * Shows a half-screen payment dialog that creates an order from the caller's order string, lets
 * the user pick a payment mode and hands that payment to the Alipay SDK, WeChat, an external
 * Alipay link or a quick-pay status poll. onActivityCreated reads the arguments, builds the
 * per-context managers and payment objects, then calls cnPay; its result fills mTradeInfo and
 * shows the first mode through initText. Pressing pay runs alipayWxPay, which fetches pay content
 * on a worker thread and branches on the mode's pay_type on the main thread. Every outcome reaches
 * the caller through PayResultListener. loadNetState decides which views are visible and what the
 * cancel button does.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.HalfPayManager;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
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
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class HalfPayFragment extends DialogFragment implements View.OnClickListener {


	private ListView lepay_paytype_list;
	private TextView lepay_tv_title;
	private TextView lepay_tv_dec;
	private TextView lepay_tv_orderno;
	private TextView lepay_tv_money;
	private ImageView lepay_iv_paytype;
	private ImageView lepay_iv_logo;
	private TextView lepay_tv_paynow;
	private TextView lepay_tv_cancel;
	private TextView lepay_tv_prompt;
	private TextView lepay_tv_paylist;
	private GifImageView lepay_gifImageView;//gif显示
	private LinearLayout lepay_paynow_ll;
	private TextView lepay_tv_active;
	private LinearLayout lepay_pay_ll;
	private TextView lepay_halfpay_title;
	private View lepay_line_top;
	private TextView lepay_tv_networkerror;
	private TextView lepay_tv_cancel2;
	private View lepay_line_bottom;
	private View lepay_networkerror_rl;
	private View lepay_title_fl2;
	private View lepay_paylist_ll;

	/**
	 * Key for the per-dialog NetworkManager, TradeManager and TradeInfo held by LePayManager; read
	 * from the "lepay_context" argument and released in onDestroy.
	 */
	protected String contextKey;
	protected TradeManager mTradeManager;
	/**
	 * Null until the first order creation succeeds; initText returns early while it is null, and
	 * the pay-result paths read the price from it.
	 */
	protected TradeInfo mTradeInfo;
	/**
	 * The payment mode currently shown; set by initText and used when the pay-now button is
	 * pressed.
	 */
	private Paymodes paymodes;
	private AliPay mAliPay;        //支付宝支付对象
	private WXPay mWxPay;        //微信支付对象
	private MProgressDialog mProgressDialog;
	protected NetworkManager mNetworkManager;
	protected LePayHelper lePayHelper;
	protected CardPayHelper cardPayHelper;
	/**
	 * Raw order string from the "lepayinfo" argument; cnPay sends it and also parses merchant_no,
	 * locale and language out of it, and it is kept so the retry button can resend it.
	 */
	private String lepayinfo;

	/**
	 * Text shown by the netError state and passed to dataFailtCancel; it must be set before
	 * loadState(netError) is called.
	 */
	private String errormsg;
	/**
	 * Filled from the "lepay_payment_no" of a pay response, or of a 1033 quick-pay reply, and used
	 * as both order number arguments of the later status queries.
	 */
	private String alipay_lepay_payment_no;//支付后生成的乐支付订单号

	public String getLepayinfo() {
		return lepayinfo;
	}

	public void setLepayinfo(String lepayinfo) {
		this.lepayinfo = lepayinfo;
	}

	/**
	 * May stay null; every call site checks it before invoking a callback.
	 */
	private PayResultListener payResultListener;

	public PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public void setPayResultListener(PayResultListener payResultListener) {
		this.payResultListener = payResultListener;
	}

	/**
	 * Registered only for pay_type "46", just before the Alipay link is opened; onDestroy and the
	 * next "46" payment unregister it again inside try blocks.
	 */
	private MyBroadcastReciver myBroadcastReciver=new MyBroadcastReciver();

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On "success" the order state is polled with runCount reset; any other status reports
			// a failure at once with a null message.
			if(intent.getAction().equals("cn.lepaysdk.alipay.action.broadcast")){
				if(intent.getStringExtra("alipay_trade_status").equals("success")){
					String merchant_business_id = mTradeInfo.getMerchant_business_id();
					runCount=0;
					if(!TextUtils.isEmpty(alipay_lepay_payment_no)){
						validOrderState(alipay_lepay_payment_no,merchant_business_id,alipay_lepay_payment_no,false);
					}else{
						String lepay_order_no = mTradeInfo.getLepay_order_no();
						validOrderState(lepay_order_no,merchant_business_id,lepay_order_no,false);
					}
				}else{
					if(payResultListener!=null){
						payResultListener.payFailt(null);
					}
				}
			}
			// Unregisters itself after every delivery, whatever the action or status, so one
			// registration handles a single result broadcast.
			getActivity().unregisterReceiver(this);
		}

	}


	/**
	 * Callbacks for the caller. payFailt may receive null (broadcast failure, polling timeout),
	 * and paySuccess receives mTradeInfo's price string.
	 */
	public interface PayResultListener {

		//支付失败
		public void payFailt(String msg);

		//支付成功
		public void paySuccess(String money);

		//支付等取消
		public void cancel();

		//数据请求失败后的取消
		public abstract void dataFailtCancel(String msg);
	}


	/**
	 * 加载网络数据
	 */
	enum LoadNetState {
		loading, //加载中
		showPay, //显示支付
		showList,//显示支付列表
		netError //网络错误
	};
	
	/**
	 * Starts as loading and changes only through loadState.
	 */
	private LoadNetState loadNetState=LoadNetState.loading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the half-pay theme; the Dialog built in setDialogWindow uses the same style.
		setStyle(R.style.lepay_half_pay_Theme, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order below matters: initManager creates lePayHelper and the managers, initPayType
		// creates the AliPay and WXPay objects that payCallBacks attaches to, and checkData then
		// starts the request that uses all of them. Without arguments nothing is set up and no
		// order is requested.
		super.onActivityCreated(savedInstanceState);
		Log.e("HalfPayFragment", "onActivityCreated");
		// Back presses and outside touches do not close the fragment, so it closes only through
		// the buttons' dismiss calls.
		setCancelable(false);
		Bundle arguments = getArguments();
		if (arguments != null) {
			if(arguments.containsKey("lepayinfo")){
				lepayinfo = arguments.getString("lepayinfo");
			}
			if(arguments.containsKey("lepay_context")){
				contextKey = arguments.getString("lepay_context");
			}
			initManager();
			initPayType();
			payCallBacks();
			checkData();
		}
	}

	/**
	 * Ends the whole process with System.exit when there is no host activity or it is finishing;
	 * onCreateDialog and onResume call this check.
	 */
	void contextIsNull(){
		FragmentActivity activity = getActivity();
		if(activity==null|| activity.isFinishing()){
			LOG.logD("activity is null or finish or destroyed");
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("HalfPayFragment", "onResume");
		contextIsNull();

	}

	

	@Override
	public void onStop() {
		super.onStop();
		Log.e("HalfPayFragment", "onStop");
	}

	void checkData(){
		//创建支付信息，检测开发者传入的信息
		cnPay(lepayinfo);
	}


	@Override
	public void onDestroy() {
		// Pending polling runnables are removed first, so a scheduled status query cannot run
		// after the fragment is gone.
		super.onDestroy();
		LOG.logD("onDestroy()");
		handler.removeCallbacksAndMessages(null);
		if(lepay_gifImageView!=null){
			lepay_gifImageView.clearAnimation();
		}

		// Frees the managers stored under contextKey, which is null if the arguments lacked
		// "lepay_context".
		if(contextKey!=null) LePayManager.getInstance().destroy(contextKey); //清除实例
		FragmentActivity activity = getActivity();
		LOG.logD(""+activity);
		if(activity!=null){
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, which is the case unless a "46" payment is still waiting, so the
			// exception is caught and printed.
			try{
				activity.unregisterReceiver(myBroadcastReciver);
			}catch(Exception e){
				e.printStackTrace();
			}
			broadcastIntent();
		}
	}

	/**
	 * Sends an empty broadcast with HalfPayManager.CHANGED_CONFIG_ACTION; onDestroy calls it only
	 * after checking that the activity is non-null.
	 */
	private void broadcastIntent() {
		Intent intent=new Intent();
		intent.setAction(HalfPayManager.CHANGED_CONFIG_ACTION);
		getActivity().sendBroadcast(intent);
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onCreateDialog");
		contextIsNull();
		// setDialogWindow must run first because init looks the views up in the content view it
		// sets.
		Dialog dialog = setDialogWindow();
		init(dialog);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Uses the first order number, not alipay_lepay_payment_no, because the pay request is
		// what creates the payment number.
		if (v == lepay_tv_paynow) { //支付
			String lepay_order_no = mTradeInfo.getLepay_order_no();
			String merchant_business_id = mTradeInfo.getMerchant_business_id();
			alipayWxPay(paymodes, lepay_order_no, merchant_business_id);
		} else if (v == lepay_tv_paylist) { //支付列表
			loadState(LoadNetState.showList);
			
		} else if (v == lepay_tv_cancel) { //取消
			// The cancel button does three things depending on state: in the list it goes back to
			// the selected mode, on a network error it retries, and otherwise it closes and
			// reports cancel.
			if(LoadNetState.showList.equals(loadNetState)){ //支付列表状态时，返回支付
				loadState(LoadNetState.showPay);
			}else if(LoadNetState.netError.equals(loadNetState)){//加载网络异常，重试
				// Retrying calls cnPay again, whose onPreExcuete switches back to the loading
				// state.
				if(lepayinfo!=null){
					cnPay(lepayinfo);
				}
			}else{
				dismiss();
				if(payResultListener!=null){
					payResultListener.cancel();
				}
			}
		} else if(v == lepay_tv_cancel2){ //数据重试时，取消支付
			dismiss();
			if(payResultListener!=null){
				payResultListener.dataFailtCancel(errormsg);
			}
		}
	}

	/**
	 * 此对话框设置
	 *
	 * @return Dialog
	 */
	private Dialog setDialogWindow() {

		// Builds a bottom-anchored, full-width window whose height is the display height divided
		// by 1.7. For example, a 1920-pixel display gives (int)(1920/1.7) = 1129 pixels.
		Dialog dialog = new Dialog(getActivity(), R.style.lepay_half_pay_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		dialog.setContentView(R.layout.lepay_half_pay_fragment);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		int height = window.getWindowManager().getDefaultDisplay().getHeight();
		
		// 设置宽度
		Log.e("HalfPayFragment", "height: "+height);
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = (int) (height/1.7);
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * initManager must be called on LePayManager before the getters, so the instances for
	 * contextKey exist when they are fetched.
	 */
	void initManager() {
		LePayManager mLePayManager = LePayManager.getInstance();
		mLePayManager.initManager(getActivity(),contextKey);
		mNetworkManager = mLePayManager.getmNetworkManager(contextKey);
		mTradeManager = mLePayManager.getmTradeManager(contextKey);
		lePayHelper = new LePayHelper(getActivity(),contextKey);
		cardPayHelper = new CardPayHelper(getActivity(),contextKey);
	}
	

	
	/**
	 * 初始化控件
	 *
	 * @param view 对话框
	 */
	void init(final Dialog view) {
		lepay_paytype_list = (ListView) view.findViewById(R.id.lepay_paytype_list);
		lepay_tv_title = (TextView) view.findViewById(R.id.lepay_tv_title);
		lepay_tv_dec = (TextView) view.findViewById(R.id.lepay_tv_dec);
		lepay_tv_orderno = (TextView) view.findViewById(R.id.lepay_tv_orderno);
		lepay_tv_money = (TextView) view.findViewById(R.id.lepay_tv_money);
		lepay_iv_paytype = (ImageView) view.findViewById(R.id.lepay_iv_paytype);
		lepay_iv_logo = (ImageView) view.findViewById(R.id.lepay_iv_logo);
		lepay_tv_paynow = (TextView) view.findViewById(R.id.lepay_tv_paynow);
		lepay_tv_cancel = (TextView) view.findViewById(R.id.lepay_tv_cancel);
		lepay_tv_prompt = (TextView) view.findViewById(R.id.lepay_tv_prompt);
		lepay_gifImageView=(GifImageView) view.findViewById(R.id.lepay_gifImageView);
		lepay_paynow_ll=(LinearLayout) view.findViewById(R.id.lepay_paynow_ll);
		lepay_tv_paylist=(TextView)view.findViewById(R.id.lepay_tv_paylist);
		lepay_tv_active=(TextView)view.findViewById(R.id.lepay_tv_active);
		lepay_pay_ll=(LinearLayout)view.findViewById(R.id.lepay_pay_ll);
		lepay_halfpay_title=(TextView)view.findViewById(R.id.lepay_halfpay_title);
		lepay_line_top=view.findViewById(R.id.lepay_line_top);
		lepay_line_bottom=view.findViewById(R.id.lepay_line_bottom);
		lepay_networkerror_rl=view.findViewById(R.id.lepay_networkerror_rl);
		lepay_title_fl2=view.findViewById(R.id.lepay_title_fl2);
		lepay_paylist_ll=view.findViewById(R.id.lepay_paylist_ll);
		lepay_tv_networkerror=(TextView)view.findViewById(R.id.lepay_tv_networkerror);
		lepay_tv_cancel2=(TextView)view.findViewById(R.id.lepay_tv_cancel2);
		
		lepay_tv_paynow.setOnClickListener(this);
		lepay_tv_cancel.setOnClickListener(this);
		lepay_tv_paylist.setOnClickListener(this);
		lepay_tv_cancel2.setOnClickListener(this);
		// Rows map one-to-one to mTradeInfo's pay list, because the adapter is built from that
		// same list.
		lepay_paytype_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				initText(position);
			}
		});
	}
	
	/**
	 * 初始化界面控件内容
	 */
	void initText(final int position) {
		if (mTradeInfo == null) {
			return;
		}
		loadState(LoadNetState.showPay);
		
		lepay_tv_orderno.setText(mTradeInfo.getMerchant_no()); //商户订单号
		// Prefixes the price with the fullwidth yuan sign U+FFE5.
		lepay_tv_money.setText("\uffe5" + mTradeInfo.getPrice());//金额
		List<Paymodes> paylist = mTradeInfo.getPaylist();
		int size = paylist == null ? 0 : paylist.size();

		if(position>=size){
			lepay_paylist_ll.setVisibility(View.GONE);
			return;
		}
		lepay_paylist_ll.setVisibility(View.VISIBLE);
		
		if (paylist != null && size > 0) {
			paymodes = paylist.get(position);

			// The 80x80 logo loads off the main thread; BitmapUtils receives the target ImageView.
			ThreadUtil.exec(new Runnable() { //加载支付logo
				@Override
				public void run() {
					BitmapUtils.loadBitmap(mNetworkManager,getActivity(), paymodes.getIcon_url(), 80, 80, lepay_iv_logo);
				}
			});
			
			lepay_tv_title.setText(paymodes.getName());//付款方式
			lepay_tv_dec.setText(paymodes.getDesc());
			lepay_tv_dec.setVisibility(View.GONE);
			String pay_type=paymodes.getPay_type();
			// pay_type "1" and any unknown type get the blue Alipay style, and "2" gets the green
			// WeChat style.
			if("1".equals(pay_type)){//支付宝
				lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
				lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
			}else if("2".equals(pay_type)){//微信
				lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_wechat);
				lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_green_b);
			}else{ //其他支付方式
				lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
				lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
			}
			// Only a placeholder: the title, or failing that the description, below decides the
			// final prompt text.
			lepay_tv_prompt.setText(paymodes.getDesc());
			
			// A new adapter is set on every selection, so the list always reflects the current pay
			// list.
			lepay_paytype_list.setAdapter(new PayTypelistAdapter(paylist));
			String title = paymodes.getTitle(); //付款标题
			// A title made only of spaces counts as missing, so " " falls back to the description.
			// The description is only checked for emptiness, so a blank one is still shown.
			if(!TextUtils.isEmpty(title)&& title.trim().length()>0){
				lepay_tv_prompt.setText(title);
				lepay_tv_prompt.setVisibility(View.VISIBLE);
			}else{
				String desc = paymodes.getDesc();
				if(!TextUtils.isEmpty(desc)){ //优惠标题
					lepay_tv_prompt.setText(desc);
					lepay_tv_prompt.setVisibility(View.VISIBLE);
				}else{
					lepay_tv_prompt.setVisibility(View.GONE);
				}
			}
			String subtitle = paymodes.getSubtitle();
			if(!TextUtils.isEmpty(subtitle)&& subtitle.trim().length()>0){
				lepay_tv_active.setText(subtitle);
				lepay_tv_active.setVisibility(View.VISIBLE);
			}else{
				lepay_tv_active.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Stores the state that onClick reads and shows or hides the panels for it. Only netError
	 * colours the cancel button blue, shows cancel2 and the bottom line, and copies errormsg into
	 * the error view.
	 */
	void loadState(LoadNetState loadNetState){
		this.loadNetState=loadNetState;
		if(LoadNetState.loading.equals(loadNetState)){//加载时
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.GONE);
			lepay_gifImageView.setVisibility(View.VISIBLE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		}else if(LoadNetState.showPay.equals(loadNetState)){//显示支付信息
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_paynow_ll.setVisibility(View.VISIBLE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_tv_paynow.setVisibility(View.VISIBLE);
			lepay_line_top.setVisibility(View.VISIBLE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_cancel);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		}else if(LoadNetState.showList.equals(loadNetState)){//显示支付列表
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_select_paytype);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_paytype_list.setVisibility(View.VISIBLE);
			lepay_tv_paynow.setVisibility(View.GONE);
			lepay_line_top.setVisibility(View.GONE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_back);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		}else if(LoadNetState.netError.equals(loadNetState)){//数据请求异常
			lepay_tv_cancel.setTextColor(Color.parseColor("#2395ee"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_networkerror_rl.setVisibility(View.VISIBLE);
			lepay_tv_paynow.setVisibility(View.GONE);
			lepay_line_top.setVisibility(View.GONE);
			lepay_tv_cancel2.setVisibility(View.VISIBLE);
			lepay_line_bottom.setVisibility(View.VISIBLE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_reTry);
			lepay_tv_networkerror.setText(errormsg);
			
		}
	}
	
	/**
	 * 建立订单
	 *
	 * @param info    订单内容
	 */
	private void cnPay(String info) {
		// The parameters are parsed before the request so onResult can copy merchant_no, locale
		// and language into the returned TradeInfo.
		final Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(info);
		lePayHelper.cnPay(info,new TaskListener<Message>() {
			@Override
			public void onPreExcuete() {
				//设置状态为加载中
				loadState(LoadNetState.loading);
			}

			@Override
			public void onFinish(TaskResult<Message> result) {//更新ui
				
				Message msg = result.getResult();
				onResult(msg, paramMaps);
			}
		});
	}
	
	
	/**
	 * 建立订单回调
	 * @param msg
	 * @param paramMaps
	 */
	private void onResult(Message msg, Map<String, String> paramMaps) {
		if (msg == null || msg.arg1 == -1) {//网络异常
			ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_networkerror));
			errormsg = getString(R.string.lepay_half_networkerror);
			loadState(LoadNetState.netError);
			return;
		}

		if (msg.arg1 == 0) {
			
			TradeInfo trade = (TradeInfo) msg.obj;
			// Only a toast is shown here; the view state is left as it was.
			if(trade==null){
				ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_paramerror));
				return;
			}
			
			loadState(LoadNetState.showPay);
			
			String merchant_no = NetworkUtils.keysToValues(paramMaps, "merchant_no");
			String locale = NetworkUtils.keysToValues(paramMaps, "locale");
			String language = NetworkUtils.keysToValues(paramMaps, "language");
			trade.setMerchant_no(merchant_no);
			trade.setLocale(locale);
			trade.setLanguage(language);
			
			// The trade is stored in the TradeManager and read back, so mTradeInfo is the instance
			// held under contextKey. Its sign goes to the network manager for the later pay and
			// query requests.
			mTradeManager.putTradeInfo(contextKey, trade);
			mNetworkManager.setSign(trade.getSign());

			mTradeInfo = mTradeManager.getTradeInfo(contextKey);
			// Shows the first mode of the returned list by default.
			initText(0);
			
		} else { //服务器返回
			String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
			// An empty server message falls back to the generic network error text.
			this.errormsg=TextUtils.isEmpty(errormsg)?getString(R.string.lepay_half_networkerror):errormsg;
			loadState(LoadNetState.netError);
		}

	}
	
	
	/**
	 * Each row is inflated fresh and filled by the same pay_type, title, description and subtitle
	 * rules as initText. It is only built from the non-null pay list that initText passes in.
	 */
	private class PayTypelistAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		List<Paymodes> paymodeslist = new ArrayList<Paymodes>();

		public PayTypelistAdapter(List<Paymodes> mlist) {
			this.paymodeslist = mlist;
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return paymodeslist.size();
		}

		@Override
		public Object getItem(int position) {
			return paymodeslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View itemView=mInflater.inflate(R.layout.lepay_half_pay_item, null);
			final TextView lepay_tv_title = (TextView) itemView.findViewById(R.id.lepay_tv_title);
			final TextView lepay_tv_dec = (TextView)itemView.findViewById(R.id.lepay_tv_dec);
			final ImageView lepay_iv_logo = (ImageView)itemView.findViewById(R.id.lepay_iv_logo);
			final ImageView lepay_iv_paytype = (ImageView)itemView.findViewById(R.id.lepay_iv_paytype);
			final TextView lepay_tv_prompt=(TextView)itemView.findViewById(R.id.lepay_tv_prompt);
			final TextView lepay_tv_active=(TextView)itemView.findViewById(R.id.lepay_tv_active);
			final Paymodes paymodes = (Paymodes) getItem(position);
			if(paymodes!=null){
				ThreadUtil.exec(new Runnable() { //加载支付logo

					@Override
					public void run() {
						BitmapUtils.loadBitmap(mNetworkManager,getActivity(), paymodes.getIcon_url(), 80, 80, lepay_iv_logo);
					}
				});
				
				lepay_tv_title.setText(paymodes.getName());
				lepay_tv_dec.setText(paymodes.getDesc());
				lepay_tv_dec.setVisibility(View.GONE);
				String pay_type=paymodes.getPay_type();
				if("1".equals(pay_type)){//支付宝
					lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
					lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
				}else if("2".equals(pay_type)){//微信
					lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_wechat);
					lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_green_b);
				}else{ //其他支付方式
					lepay_iv_paytype.setImageResource(R.drawable.lepay_diwen_alipay);
					lepay_tv_prompt.setBackgroundResource(R.drawable.lepay_bg_blue_b);
				}
				String title = paymodes.getTitle();
				if(!TextUtils.isEmpty(title)&& title.trim().length()>0){
					lepay_tv_prompt.setText(title);
					lepay_tv_prompt.setVisibility(View.VISIBLE);
				}else{
					String desc = paymodes.getDesc();
					if(!TextUtils.isEmpty(desc)){
						lepay_tv_prompt.setText(desc);
						lepay_tv_prompt.setVisibility(View.VISIBLE);
					}else{
						lepay_tv_prompt.setVisibility(View.GONE);
					}
				}
				String subtitle = paymodes.getSubtitle();
				if(!TextUtils.isEmpty(subtitle)&& subtitle.trim().length()>0){
					lepay_tv_active.setText(subtitle);
					lepay_tv_active.setVisibility(View.VISIBLE);
				}else{
					lepay_tv_active.setVisibility(View.GONE);
				}
			}
			return itemView;
		}
	}
	
	
	/**
	 * Must run before payCallBacks, which attaches the result callbacks to mAliPay and mWxPay.
	 */
	private void initPayType() {
		mAliPay = new AliPay(); //初始化支付宝支付
		mWxPay =WXPay.getInstance(getActivity()); //初始化微信支付
		mProgressDialog = new MProgressDialog(getActivity());
	}
	
	/**
	 * 支付宝支付,微信支付
	 *
	 * @param paymodes
	 * @param lepay_order_no 乐视支付订单号
	 * @param merchant_business_id 商户号id
	 */
	private void alipayWxPay(final Paymodes paymodes, final String lepay_order_no, final String merchant_business_id) {
		//耗时交给子线程，ui更新交给主线程
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

			// Starts as an empty Message so the exception path has an object to mark. If a request
			// throws, arg1 becomes -1; that is neither 0, 1 nor 1033, so the main-thread branch
			// shows the network error toast.
			Message msg = new Message();

			//更新ui
			@Override
			public void didCommandFinishInvokeMainThread() {
				// On arg1 0, msg.obj is a JSONObject whose "content" is URL-decoded into the pay
				// payload for the chosen channel and whose "lepay_payment_no" is kept for the
				// status queries.
				if (msg.arg1 == 0) { //获取订单成功
					Object objResult = msg.obj;
					if (objResult == null) { //返回空,获取订单失败
						String errorMsg=msg.getData().getString(Result.ResultConstant.errormsg);
						ToastUtils.makeText(getActivity(),errorMsg);
						return;
					}
					final JSONObject burstInfo = (JSONObject) objResult;
					String content = burstInfo.optString("content"); //支付信息
					String mpayInfo = URLDecoder.decode(content);
					String pay_type = paymodes.getPay_type();
					alipay_lepay_payment_no=burstInfo.optString("lepay_payment_no");
					if ("1".equals(pay_type)) {//支付宝
						if(getActivity()!=null){
							mAliPay.pay(getActivity(), mpayInfo);
						}
					}else if ("2".equals(pay_type)) {//微信
						// A missing WeChat app and missing WeChat pay support both show the same
						// not-installed toast.
						if (!mWxPay.isWXAppInstalled()) {//检测是否安装微信
							ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_wx_noinstall));
							return;
						}
						if (mWxPay.isSupportWXPay()) { //检测是否支持微信支付
							mWxPay.wxpay(mpayInfo);
						} else {
							ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_wx_noinstall));
						}
					} else if("46".equals(pay_type)){ //支付宝模版支付,内部跳转支付宝
						// Compares the package name against every installed package before opening
						// the link.
						if(isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
							try{
								// Unregisters any earlier registration first, so registering again
								// below does not leave two registrations; the exception when none
								// exists is ignored.
								getActivity().unregisterReceiver(myBroadcastReciver);
							}catch(Exception e){
								e.printStackTrace();
							}
							try {
								IntentFilter itFilter = new IntentFilter();
								itFilter.addAction("cn.lepaysdk.alipay.action.broadcast");
								// Registers before the activity starts, so the result broadcast
								// cannot arrive before anything is listening for it.
								getActivity().registerReceiver(myBroadcastReciver, itFilter);//注册监听
								Uri uri = Uri.parse(mpayInfo);
								Intent intent = new Intent(Intent.ACTION_VIEW ,uri);
								startActivity(intent); // 打开支付宝支付页面
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{ //没有安装支付宝
							ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_alipay_noinstall));
						}
					} else if("47".equals(pay_type)){ //快捷支付
						//获取订单状态
						String merchant_business_id = mTradeInfo.getMerchant_business_id();
						// Quick pay has no external app step, so polling starts at once with a
						// fresh retry count.
						runCount=0;
						validOrderState(alipay_lepay_payment_no,merchant_business_id,alipay_lepay_payment_no,false);
					}else {
						ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_wx_noinstall));
					}
				} else {
					if (msg.arg1 == 1) { //获取订单失败
						Bundle data = msg.getData();
						String errorMsg = data.getString(Result.ResultConstant.errormsg);
						if(errorMsg!=null){
							ToastUtils.makeText(getActivity(),errorMsg);
						}
					}else if(msg.arg1 == 1033 &&"47".equals(paymodes.getPay_type())){ //快捷支付，新用户首次短信验证码
						try {
							if(msg.obj!=null){
								JSONObject json = (JSONObject) msg.obj;
								alipay_lepay_payment_no=json.optString("lepay_payment_no"); //生成的乐支付订单号
							}
						} catch (EmptyStackException e) {
							e.printStackTrace();
						}
						showWaitingDialog();
					} else {
						ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_networkerror));
					}
				}

			}

			//耗时执行
			@Override
			public void didCommand() {
				final String pay_type = paymodes.getPay_type();
				try {
					if ("46".equals(pay_type)) { //支付宝模版支付
						// The contract request carries a return link in this SDK's own scheme.
						String return_url = "lepaysdk://lepaysdk_alipayreturn_page";
						msg = mNetworkManager.createAlipayContractPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, return_url);
					} else if("47".equals(pay_type)) { //快捷支付
						// Quick pay sends the mode's bind id; every other mode goes through
						// createPay with three null extra arguments.
						msg =mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, paymodes.getBind_id());
					}else {
						msg = mNetworkManager.createPay(paymodes.getChannel_id(), lepay_order_no, merchant_business_id, null, null, null);
					}

				} catch (LePaySDKException e) {
					// The request failed before any reply, so the error is marked as a network
					// failure with the generic message.
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, getString(R.string.lepay_half_networkerror));
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 判断手机中是否安装了指定包名的app
	 */

	public boolean isAppInstalled(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packagename);
	}
	
	/**
	 * 支付回调
	 */
	private void payCallBacks() {
		mAliPay.setAliPayCallback(new AliPayCallback() {
			/**
			 * 支付宝支付回调
			 */
			@Override
			public void aliPayCalledBack(String resultString) {
				LOG.logI("支付宝"+resultString);
				AliPayResult avaAliPayResult = new AliPayResult(getActivity(), resultString);
				String resultStatus = avaAliPayResult.getStaus();
				// Only status "9000" counts as success and reports the price. "4000" only shows
				// the not-installed toast without calling the listener, and any other status sends
				// the result text to payFailt.
				if (TextUtils.equals(resultStatus, "9000")) {
					//支付宝支付成功
					if(payResultListener!=null){
						payResultListener.paySuccess(mTradeInfo.getPrice());
					}
				} else if (TextUtils.equals(resultStatus, "4000")) {
					ToastUtils.makeText(getActivity(), getString(R.string.lepay_half_alipay_noinstall));
				} else {
					String failtmsg = avaAliPayResult.getResult();
					//支付宝支付失败
					if(payResultListener!=null){
						payResultListener.payFailt(failtmsg);
					}
				}
			}
		});
		mWxPay.setCallback(new WXPayCallback() {
			/**
			 * 微信支付回调
			 */
			@Override
			public void wxPayCallback(BaseResp baseResp) {
				// Any error code other than ERR_OK, including a user cancel, is reported as a
				// failure with the SDK's errStr.
				if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
					//微信支付失败
					if(payResultListener!=null){
						payResultListener.payFailt(baseResp.errStr);
					}
				} else {
					//微信支付成功
					if(payResultListener!=null){
						payResultListener.paySuccess(mTradeInfo.getPrice());
					}
				}
			}
		});
	}
	/**
	 * 等待短信验证码输入弹出框
	 */
	public void showWaitingDialog() {

		// The waiting dialog has no close button and ignores outside touches, so the only way out
		// is its OK view, which starts a fresh status poll.
		View waitingView = View.inflate(getActivity(), R.layout.lepay_pay_waiting, null);
		final TextView state = (TextView) waitingView.findViewById(R.id.lepay_tv_state);
		final TextView stateDes = (TextView) waitingView.findViewById(R.id.lepay_tv_stateDes);
		final TextView okView=(TextView)waitingView.findViewById(R.id.lepay_tv_ok);
		
		state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！" );
		stateDes.setText("支付前请不要关闭窗口");
		okView.setText("查看支付结果");
		
		LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(getActivity());
		builder.setContentView(waitingView);
		final LePayCustomDialog lePayCustomDialog = builder.create();
		
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lePayCustomDialog.dismiss();
				//校验支付状态
				
				String merchant_business_id = mTradeInfo.getMerchant_business_id();
				runCount=0;
				// Passes true for isShowWaitingFail, which this code only forwards to the retries.
				validOrderState(alipay_lepay_payment_no,merchant_business_id,alipay_lepay_payment_no,true);
			}
		});
		builder.hideCloseButton();
		lePayCustomDialog.setCanceledOnTouchOutside(false);
		builder.getTv_Title().setVisibility(View.GONE);
		lePayCustomDialog.show();
	}

	/**
	 * Asks the server for the order's state. A successful result reports the price. Error code
	 * 2005 schedules another query through getOrderStateTimerTask. Any other code, or a result
	 * without a code, reports result.getDesc() as a failure.
	 */
	void validOrderState(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
		cardPayHelper.queryOrderState(lepay_order_no, merchant_business_id, null, new TaskListener<Bundle>() {

			@Override
			public void onPreExcuete() {

			}

			@Override
			public void onFinish(TaskResult<Bundle> result) {

				if (result.isOk()) {

					if(payResultListener!=null){
						payResultListener.paySuccess(mTradeInfo.getPrice());
					}
					
				} else { //订单状态获取失败
					Bundle data = result.getResult();
					if(data.containsKey(Result.ResultConstant.errorcode)){
						int errorcode = data.getInt(Result.ResultConstant.errorcode);
						//2005 支付中
						if(errorcode==2005){ //支付中,循环获取
							getOrderStateTimerTask(lepay_order_no, merchant_business_id, lepayPaymentNo,isShowWaitingFail);
						}else{ //支付失败
							if(payResultListener!=null){
								payResultListener.payFailt(result.getDesc());
							}
						}
					}else {
						if(payResultListener!=null){
							payResultListener.payFailt(result.getDesc());
						}
					}
				}
			}
		});

	}

	/**
	 * Shared by every polling chain; callers reset it to 0 before starting a new chain.
	 */
	int runCount=0;
	/**
	 * Bound to the looper of the thread that constructs the fragment; onDestroy clears its queue.
	 */
	final Handler handler = new Handler();
	/**
	 * Each 2005 reply posts one runnable 3000 ms later. With runCount starting at 0, runnables
	 * query at counts 0 to 10 and the twelfth finds 11 and fails. That is 12 queries in total,
	 * with the failure reported about 36 s after the first 2005 reply, plus network time.
	 */
	void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(runCount>10){ //超过重试次数后仍未确认支付结果，按支付失败处理
					mProgressDialog.hide();
					if(payResultListener!=null){
						payResultListener.payFailt(null);
					}
				}else{
					validOrderState(lepay_order_no,merchant_business_id,lepayPaymentNo,isShowWaitingFail);
					runCount++;
				}
			}
		};
		handler.postDelayed(runnable, 3000);
	}

	@Override
	public void dismiss() {
		// Dismiss errors such as IllegalStateException after the state has been saved are logged
		// instead of thrown, so callers can dismiss at any point without crashing.
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			Log.e("Half", "IllegalArgumentException Error dismissing");
		} catch (IllegalStateException e) {
			Log.e("Half", "IllegalStateException Error dismissing");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
