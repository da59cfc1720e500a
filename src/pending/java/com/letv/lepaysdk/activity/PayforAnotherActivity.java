/*
 * Hosts the pay-for-another screen: the user shares a payment link with a friend through WeChat or
 * Alipay, then asks the server whether the friend has paid. onCreate loads Paymodes and TradeInfo
 * through checkData, builds the SDK clients in initData, wires the views and share dialog in
 * initView, then registers share callbacks on the WXPay and AliPay singletons. A successful share
 * from either app lights the second progress step and sets position to 1. onSaveInstanceState
 * stores that position with the trade data, config and dialog flag, so a recreated activity
 * restores the same state. The check button calls queryOrderState, which finishes with RESULT_OK
 * once the order is reported paid, and lifecycle and click handlers report analytics events
 * through LePayAgnesManger.
 */
package com.letv.lepaysdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.LogUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.ProgressView;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.letv.tracker2.enums.EventType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 代付功能界面
 */
public class PayforAnotherActivity extends BaseActivity {
	/**
	 * Payment-mode data from the intent or saved bundle; it supplies both SDK app ids, the share
	 * URL and the channel id used in analytics and the order query.
	 */
	private Paymodes paymodes;
	/**
	 * WX
	 */
	private IWXAPI wxApi;
	/**
	 * 支付宝的
	 */
	private IAPApi aliApi;

	/**
	 * App ids taken from paymodes; the share handlers check these for emptiness before touching
	 * the matching API client.
	 */
	private String wxAppId;
	private String aliAppId;

	/**
	 * 记录状态
	 */
	private int position;

	/**
	 * Three progress steps; initView lights indices 0 through position, so position must stay
	 * between 0 and 2.
	 */
	private ProgressView[] pvs = new ProgressView[3];

	/**
	 * Restored from the saved bundle; when true, initView replays a pay-button click so the share
	 * dialog reopens after recreation.
	 */
	private boolean isDialogShow;
	private Dialog dialog;
	/**
	 * Runs the order-state query; it is built with contextKey from BaseActivity before anything
	 * else in onCreate.
	 */
	private CardPayHelper payHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payHelper = new CardPayHelper(this, contextKey);
		setContentView(ResourceUtil.getLayoutResource(this, "lepay_payfor_another_activity"));
		
		checkData(savedInstanceState);
		// A fresh start with missing extras has already triggered onBackPressed in checkData;
		// returning here keeps initData from reading a null paymodes.
		if (null == savedInstanceState && (paymodes == null || mTradeInfo == null)) {
			return;
		}
		
		// Order matters: initData must create wxApi and aliApi before initView installs the share
		// handlers that use them, and the callbacks below reference pvs, which initView fills.
		initData();
		initView();
		// WeChat reports the share result to this callback on the WXPay singleton; only ERR_OK
		// advances the progress.
		WXPay.getInstance(this).setCallback(new WXPayCallback() {
			@Override
			public void wxPayCallback(final BaseResp baseResp) {
				LogUtils.d("test", "wx:" + baseResp);
				
				String what = "";
				// Cases rely on fall-through: ERR_AUTH_DENIED sets its text and falls into the
				// ERR_COMM/default branch, which supplies "分享返回" only when no text was set, and
				// ERR_UNSUPPORT likewise falls into ERR_USER_CANCEL. For ERR_USER_CANCEL alone,
				// what is still empty, so "分享取消" is shown.
				switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					pvs[1].setAppearance(true);
					showToast("分享成功", true);
					// Marks step two done so onSaveInstanceState persists it and a recreated
					// screen relights pvs[0] and pvs[1].
					position = 1;
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					what = "分享被拒绝";
				case BaseResp.ErrCode.ERR_COMM:
				default:
					if (TextUtils.isEmpty(what)) {
						what ="分享返回";
					}
					showToast(what, false);
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					what = "不支持分享";
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					if (TextUtils.isEmpty(what)) {
						what ="分享取消";
					}
					showToast(what, false);
					break;
				}
			}
		});
		
		AliPay.getInstance().setCallback(new AliPay.AlishareCallBack() {
			@Override
			public void aliCallback(com.alipay.share.sdk.openapi.BaseResp resp) {
				String what = "";
				// Alipay result codes use the same fall-through pattern: -1 falls into -2 and -3
				// falls into -4, with the second case filling in text only if the first left it
				// empty. For example, -2 alone shows "分享取消" while -1 shows "分享错误".
				switch (resp.errCode) {
				case 0:
					pvs[1].setAppearance(true);
					showToast("分享成功", true);
					position = 1;
					break;
				case -1:
					what = "分享错误";
				case -2:
					if (TextUtils.isEmpty(what)) {
						what="分享取消";
					}
					showToast(what, false);
					break;
				case -3:
					what = "分享失败";
				case -4:
					if (TextUtils.isEmpty(what)) {
						what="分享失败";
					}
					showToast(what, false);
					break;
				default:
					what = "未知错误";
					showToast(what, false);
					break;
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a showing dialog records the flag; otherwise the key is absent and getBoolean in
		// checkData returns false.
		if (dialog != null && dialog.isShowing()) {
			outState.putBoolean("isDialogShow", true);
		}
		if (paymodes != null) {
			outState.putSerializable("paymodes", paymodes);
		} 
		if (mTradeInfo != null) {
			outState.putSerializable("mTradeInfo", mTradeInfo);
		}
		if (config != null) {
			outState.putSerializable("config", config);
		}
		// position is boxed into a serializable Integer; checkData reads it back with getInt.
		outState.putSerializable("position", position);
		super.onSaveInstanceState(outState);
		
	}
	
	/**
	 * On a fresh start the trade data comes from the intent extras; after recreation everything,
	 * including config and the dialog flag, comes from the saved bundle. If an extra is missing,
	 * onBackPressed runs and onCreate stops before initData, which reads paymodes.
	 */
	private void checkData(Bundle savedInstanceState) {
		if (null == savedInstanceState) {
			paymodes = (Paymodes) getIntent().getSerializableExtra("PaymodesTAG");
			mTradeInfo = (TradeInfo) getIntent().getSerializableExtra("TradeinfoTAG");
			if (paymodes == null || mTradeInfo == null) {
				LOG.logI("参数错误");
				onBackPressed();
			}
		} else {
			isDialogShow = savedInstanceState.getBoolean("isDialogShow");
			paymodes = (Paymodes) savedInstanceState.getSerializable("paymodes");
			mTradeInfo = (TradeInfo) savedInstanceState.getSerializable("mTradeInfo");
			config = (LePayConfig) savedInstanceState.getSerializable("config");
			position = savedInstanceState.getInt("position");
		}
	}

	private void initData() {
		// The SDK clients are created even when an app id is empty; the click handlers guard their
		// use with TextUtils.isEmpty.
		aliAppId = paymodes.getAli_sdk_appid();
		aliApi = APAPIFactory.createZFBApi(this, aliAppId, false);

		wxAppId = paymodes.getWx_sdk_appid();
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId);
	}

	private void initView() {
		// The share dialog is built once per activity instance; the pay, cancel, background and
		// share handlers show or dismiss it.
		dialog = new Dialog(this, ResourceUtil.getStyleResource(this,"LePayShareDialog"));
		final View shareView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutResource(this,
				"lepay_dialog_wx_ali_share"), null);
		dialog.setContentView(shareView);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (null != window) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (null != lp) {
				// 设置窗口宽度为屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Stretches the dialog to the full screen width in pixels.
				lp.width = dm.widthPixels;
			}
		}

		LePayActionBar actionBar = (LePayActionBar) this
				.findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
		if (actionBar != null) {
			actionBar.setLeftButtonVisable(View.VISIBLE);
			// config must be non-null here; on a restored start it comes from the bundle,
			// otherwise from BaseActivity.
			if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
				actionBar.setTitle(config.lepaymentCenterTitle);
			} else {
				actionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_leshi_pay")));
			}
			actionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			actionBar.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			TextView textTitle = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar_main_title"));
			if (textTitle != null) {
				if (mTradeInfo != null) {
					// Expects the skin map's "paytypeColor" entry to be a string that
					// Color.parseColor accepts, such as "#RRGGBB".
					textTitle.setTextColor(Color.parseColor(mTradeInfo.getSkinMaps().get("paytypeColor")));
				}
			}
		}
		
		pvs[0] = (ProgressView) findViewById(ResourceUtil.getIdResource(this, "lepay_pv_one"));
		pvs[1] = (ProgressView) findViewById(ResourceUtil.getIdResource(this, "lepay_pv_two"));
		pvs[2] = (ProgressView) findViewById(ResourceUtil.getIdResource(this, "lepay_pv_three"));

		pvs[0].setProgressText(ResourceUtil.getStringResource(this, "lepay_progress_one"));
		pvs[1].setProgressText(ResourceUtil.getStringResource(this, "lepay_progress_two"));
		pvs[2].setProgressText(ResourceUtil.getStringResource(this, "lepay_progress_three"));
		
		// Example: after a successful share position is 1, so pvs[0] and pvs[1] are lit; on a
		// fresh start position is 0 and only the first step shows.
		for (int i = 0; i <= position; i++) {
			pvs[i].setAppearance(true);
		}

		final Button btn_pay = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_btn_pay"));
		TextView lepay_tv_price = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_price"));
		final Button btn_check = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_btn_check"));
		final EditText shareMsgEdit = (EditText)findViewById(ResourceUtil.getIdResource(this, "lepay_et_share_message"));
		final TextView wx_friends_tv = (TextView) shareView.findViewById(ResourceUtil.getIdResource(this, "lepay_tv_wx_friends"));
		final TextView zfb_friends_tv = (TextView)shareView.findViewById(ResourceUtil.getIdResource(this, "lepay_tv_zfb_friends"));
		View viewShareBg = shareView.findViewById(ResourceUtil.getIdResource(this, "view_share_bg"));
		TextView cancelTv = (TextView) shareView.findViewById(ResourceUtil.getIdResource(this, "lepay_tv_cancel"));
		
		// 立即付款
		if (btn_pay != null) {
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is logged before the guard, so a tap while the dialog is already
					// open is still counted even though nothing else happens.
					LePayAgnesManger.getInstance().addClick_version_cardpay("13.1", "8", btn_pay.getText().toString(), null, paymodes.getChannel_id(), paymodes.getName());
					if (PayforAnotherActivity.this.isFinishing() || dialog == null || dialog.isShowing()) {
						return;
					}
					// Opens the "14.0" dialog session; the cancel and background handlers close it
					// with acEnd.
					LePayAgnesManger.getInstance().addAc("14.0", EventType.acStart);
					dialog.show();	
				}
			});
		}
		
		//已经付款，点击查询
		if (btn_check != null) {
			btn_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LePayAgnesManger.getInstance().addClick_version_cardpay("13.2", "9", btn_check.getText().toString(), null, paymodes.getChannel_id(), paymodes.getName());
					queryOrderState();
				}
			});
		}
		
		if (cancelTv != null) {
			cancelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PayforAnotherActivity.this.isFinishing() || dialog == null || !dialog.isShowing()) {
						return;
					}
					LePayAgnesManger.getInstance().addAc("14.0", EventType.acEnd);
					Map<String, String> map = new HashMap<String, String>();
					map.put("button_id", "13");
					map.put("button_name", "取消");
					LePayAgnesManger.getInstance().addClick_payTypelist("14.3", map);
					dialog.dismiss();
				}
			});
		}
		
		// Tapping the dimmed background behaves exactly like the cancel text and logs the same
		// button id 13.
		if (viewShareBg != null) {
			viewShareBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PayforAnotherActivity.this.isFinishing() || dialog == null || !dialog.isShowing()) {
						return;
					}
					LePayAgnesManger.getInstance().addAc("14.0", EventType.acEnd);
					Map<String, String> map = new HashMap<String, String>();
					map.put("button_id", "13");
					map.put("button_name", "取消");
					LePayAgnesManger.getInstance().addClick_payTypelist("14.3", map);
					dialog.dismiss();
				}
			});
		}
		
		if (wx_friends_tv != null) {
			wx_friends_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("button_id", "11");
					map.put("button_name", wx_friends_tv.getText().toString());
					LePayAgnesManger.getInstance().addClick_payTypelist("14.1", map); 

					// Checks run in order: configured app id, installed app, then supported API.
					// Each failure shows a long toast (duration 1 is Toast.LENGTH_LONG) and leaves
					// the dialog open.
					if (TextUtils.isEmpty(wxAppId)) {
						Toast.makeText(PayforAnotherActivity.this, "请配置meta_data WX_APP_ID", 1).show();
					} else {
						if (!wxApi.isWXAppInstalled()) {
							Toast.makeText(PayforAnotherActivity.this, "请先安装微信", 1).show();
						} else if (!wxApi.isWXAppSupportAPI()) {
							Toast.makeText(PayforAnotherActivity.this, "微信不支持该api", 1).show();
						} else {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = paymodes.getShare_url();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = "帮我付款才是真友谊";
							String temp = shareMsgEdit.getText().toString();
							// Uses the typed message, or the hint text when the field is empty.
							msg.description = TextUtils.isEmpty(temp)?shareMsgEdit.getHint().toString():temp;
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawableResource(PayforAnotherActivity.this, "lepay_wx_share_icon"));
							// Scales the bundled icon to 150 by 150 pixels; bmpToByteArray then
							// encodes it to PNG and recycles the scaled copy.
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							msg.thumbData = bmpToByteArray(thumbBmp, true);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// Appending the current time in milliseconds gives each request its
							// own transaction id.
							req.transaction = "webpage" + System.currentTimeMillis();
							req.message = msg;
							// WXSceneSession sends the page to a chat rather than to the timeline.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxApi.sendReq(req);
							// The request has already been sent; the dialog is closed only if the
							// activity is alive and the dialog is still showing.
							if (PayforAnotherActivity.this.isFinishing() || dialog == null || !dialog.isShowing()) {
								return;
							}
							dialog.dismiss();
						}
					}
				}
			});
		}
		
		if (zfb_friends_tv != null) {
			zfb_friends_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("button_id", "12");
					map.put("button_name", zfb_friends_tv.getText().toString());
					LePayAgnesManger.getInstance().addClick_payTypelist("14.2", map);
					// Same guard sequence as the WeChat handler, using the Alipay app id and API
					// checks.
					if (TextUtils.isEmpty(aliAppId)) {
						Toast.makeText(PayforAnotherActivity.this, "请配置meta_data ALI_APP_ID", 1).show();
					} else {
						if (!aliApi.isZFBAppInstalled()) {
							Toast.makeText(PayforAnotherActivity.this, "请安装支付宝", 1).show();
						} else if (!aliApi.isZFBSupportAPI()) {
							Toast.makeText(PayforAnotherActivity.this, "支付宝不支持该api", 1).show();
						} else {
							APWebPageObject webpage = new APWebPageObject();
							webpage.webpageUrl = paymodes.getShare_url();
							APMediaMessage msg = new APMediaMessage();
							msg.title="帮我付款才是真友谊";
							String temp = shareMsgEdit.getText().toString();
							msg.description = TextUtils.isEmpty(temp)?shareMsgEdit.getHint().toString():temp;
							// Unlike the WeChat message, the Alipay message gets its media object
							// assigned after construction.
							msg.mediaObject = webpage;
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawableResource(PayforAnotherActivity.this, "lepay_wx_share_icon"));
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							msg.thumbData = bmpToByteArray(thumbBmp, true);
							
							SendMessageToZFB.Req req = new SendMessageToZFB.Req();
							req.message = msg;
							req.transaction = "webpage"+System.currentTimeMillis();
							req.scene = 0;

							aliApi.sendReq(req);
							if (PayforAnotherActivity.this.isFinishing() || dialog == null || !dialog.isShowing()) {
								return;
							}
							dialog.dismiss();
						}
					}
				}
			});
		}

		if (mTradeInfo != null) {
			// Shows the price as TradeInfo gives it, with a yuan sign prefix, e.g. "¥ 9.90".
			lepay_tv_price.setText("¥ " + mTradeInfo.getPrice());
		}
		
		// Reopens the share dialog after recreation by simulating a pay click, which also logs the
		// click and the "14.0" start event.
		if (isDialogShow) {
			if (null != btn_pay) {
				btn_pay.performClick();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("test", "onActivityResult:"+data);
	}
	
	/**
	 * Builds a toast with a custom view. isMid picks the centered layout and places it half the
	 * screen height below the top; otherwise it sits a quarter of the height above the bottom. On
	 * a 1920-pixel-high display those offsets are 960 and 480 pixels. If the window service is
	 * unavailable, height stays 0 and both offsets are zero.
	 */
	private void showToast(String msg, boolean isMid) {
		Toast toast = new Toast(this);
		View view =  LayoutInflater.from(this)
				.inflate(ResourceUtil.getLayoutResource(this, isMid?"lepay_layout_toast_middle":"lepay_layout_toast_message"), null);
		if (view == null) {
			return;
		}
		TextView tv_message = (TextView) view.findViewById(ResourceUtil.getIdResource(this, "lepay_tv_message"));
		if (tv_message != null) {
			tv_message.setText(msg);
		}
		toast.setView(view);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		int height = 0;
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
		}
		
		if (isMid) {
			toast.setGravity(Gravity.TOP, 0, height/2);
		} else {
			toast.setGravity(Gravity.BOTTOM, 0, height/4);
		}
		toast.show();
	}
	
	/**
	 * Needs mTradeInfo and paymodes to be set, and sends the order number, merchant business id
	 * and channel id through CardPayHelper. A successful result ends the screen with RESULT_OK for
	 * the caller. Any other result leaves it open with a toast asking the user to confirm with the
	 * friend.
	 */
	private void queryOrderState() {
		final String lepayOrderNo = mTradeInfo.getLepay_order_no();
		final String merchantBusinessId = mTradeInfo.getMerchant_business_id();
		final String channel_id = paymodes.getChannel_id();
		payHelper.queryOrderState(lepayOrderNo, merchantBusinessId, channel_id, new TaskListener<Bundle>() {
			@Override
			public void onPreExcuete() {
			}

			@Override
			public void onFinish(TaskResult<Bundle> result) {
				if (result.isOk()) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.makeText(PayforAnotherActivity.this, "订单未支付，请与朋友确认");
				}
			}
		});
	}
	
	/**
	 * Encodes a bitmap as PNG bytes; when needRecycle is true the bitmap is recycled after
	 * compressing, so the caller must not use it afterwards.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
	 
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page "13.0" timing opens on each resume and closes in onPause.
		LePayAgnesManger.getInstance().addAc("13.0", EventType.acStart);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LePayAgnesManger.getInstance().addAc("13.0", EventType.acEnd);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs the "返回" click event whenever the activity is destroyed, including after a
		// successful query, a back tap or a recreation.
		Map<String, String> map = new HashMap<String, String>();
		map.put("button_id", "10");
		map.put("button_name", "返回");
		LePayAgnesManger.getInstance().addClick_payTypelist("13.3", map);
	}
}
