/*
 * Drives a payment from a bridge call to a final result code. callPayment reads goodsId and
 * channel from JSON and asks HttpHelper to create an order for that channel. Every HTTP result
 * reaches mIHttpResponseCallback, which tags it with a message type and posts it to mPayHandler,
 * where a payHttpGet* method handles it. A created order stores its id in the shared
 * Constants.orderId and starts the channel's payment; the query* methods later take a channel
 * result code and query or cancel that stored order. Each outcome goes to the bridge as a JSON
 * "code" through BindInject.callBack under "fun_pay".
 */
package com.le.lebz.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.le.lebz.R;
import com.le.lebz.alipay.AliPaySingleton;
import com.le.lebz.api.BindInject;
import com.le.lebz.api.LbzApi;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.bridge.annotation.BindMethod;
import com.le.lebz.common.Constants;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseAliPayOrderEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;
import com.le.lebz.servers.entity.HttpResponseCancelPayOrderEntity;
import com.le.lebz.servers.entity.HttpResponseQueryPayStatusEntity;
import com.le.lebz.servers.entity.HttpResponseThirdPartyEntity;
import com.le.lebz.servers.entity.HttpResponseWxPayOrderEntity;
import com.le.lebz.servers.http.HttpHelper;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;
import com.le.lebz.util.DeviceInfoUtils;
import com.le.lebz.util.LogUtils;
import com.le.lebz.wxapi.WXPaySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程管理类
 *
 */
public class PayFuncManager {

	/**
	 * Handler message types; mPayHandler routes each one to its payHttpGet* method, and PAYFAIL to
	 * the inline failure mapping.
	 */
	private static final int WXPAYORDER = 1;
	private static final int ALIPAYORDER = 2;
	private static final int THIRDPARTYORDER = 3;
	private static final int QUERYPAYSTATUS = 4;
	private static final int CANCELPAYORDER = 5;
	private static final int PAYFAIL = 6;
	/**
	 * Values sent to the bridge in the "code" key: for example PAYMENT_SUCCESS after a status
	 * query returns 200, and PAYMENT_CANCEL after any cancel response.
	 */
	private static int PAYMENT_SUCCESS = 6000;
	private static int PAYMENT_CANCEL = 6001;
	private static int PAYMENT_WAIT = 6002;
	private static int PAYMENT_ORDER_FAILURE = 6003;
	private static int NOT_INSTALLED_WECHAT = 6004;
	private static int PAYMENT_EXCEPTION = 6007;
	/**
	 * Compared against the httpResponseCode that onFail forwards: both ORDER_FAILURE and
	 * PARAM_FAILURE give PAYMENT_ORDER_FAILURE, and any other failure code gives PAYMENT_CANCEL.
	 */
	private static int ORDER_FAILURE = 60003;
	private static int PARAM_FAILURE = 10016;
	/**
	 * Matched exactly, case included, against the "channel" value parsed in callPayment.
	 */
	public static String CHANNEL_ALIPAY = "alipay";
	public static String CHANNEL_WEIXIN = "weixin";
	public static String CHANNEL_THIRDWEIXIN = "thirdWeixin";
	private static String TAG = "PayFuncManager";
	/**
	 * Created on the first getInstance call; later calls return that same object, so its handler
	 * and callback are shared by every payment.
	 */
	private static PayFuncManager sInstance = null;
	/**
	 * Last Activity handed in, used to start the payment SDKs and to build callbacks; callPayment,
	 * queryWxPayOrder and queryAliPayOrder set it, queryThirdPartyPayOrder and drareTecPay do not,
	 * so those use whichever Activity was set earlier.
	 */
	private Activity mContext;

	public static PayFuncManager getInstance() {
		if (sInstance == null) {
			sInstance = new PayFuncManager();
		}
		return sInstance;
	}

	/**
	 * Bound to the bridge name "fun_pay". For params {"goodsId":"g1","channel":"alipay"} it calls
	 * createAliPayOrder with "g1". optString gives "" for a missing key, so a missing or unknown
	 * channel sends no request and the bridge gets no code. Malformed JSON is caught and only
	 * printed; the Activity cast sits outside that catch, so context must be an Activity.
	 */
	@BindMethod(fun = "fun_pay")
	public void callPayment(Context context, String params) {
		try {
			mContext = (Activity) context;
			JSONObject jsPara = new JSONObject(params);
			String goodsId = jsPara.optString("goodsId");
			String channel = jsPara.optString("channel");
			if (channel.equals(CHANNEL_ALIPAY)) {
				LogUtils.d(TAG, "alipay init");
				// All three requests share one callback; the response code, not the callback,
				// tells which request a result belongs to.
				HttpHelper.createAliPayOrder(context, goodsId, mIHttpResponseCallback);
			}else if (channel.equals(CHANNEL_WEIXIN)) {
				LogUtils.d(TAG, "weixin init");
				HttpHelper.createWxPayOrder(context, goodsId, mIHttpResponseCallback);
			}else if (channel.equals(CHANNEL_THIRDWEIXIN)) {
				LogUtils.d(TAG, "thirdWeixin init");
				HttpHelper.createThirdPartyOrder(context, goodsId, mIHttpResponseCallback);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bound to "fun_shanyinpay"; both arguments are ignored. When a callback is registered it
	 * calls doWXPay with the stored mContext and a fixed string, and any exception is caught and
	 * printed.
	 */
	@BindMethod(fun = "fun_shanyinpay")
	public void  drareTecPay(Context context, String params) {
		LogUtils.e("drareTecPay", "drareTecPay");
		try {
			if (LbzApi.mIWeiXinPayCallBack != null){
				LbzApi.mIWeiXinPayCallBack.doWXPay(mContext, "fun.shanyinpay-drareTecPay");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * payCode 0 queries the stored order's status and -1 cancels it; any other value sends no
	 * request, so no "fun_pay" code follows.
	 */
	public void queryWxPayOrder(Context context, int payCode) {
		mContext = (Activity) context;
		if (payCode == 0) {
			HttpHelper.queryPayStatus(context, Constants.orderId, mIHttpResponseCallback);
		} else if (payCode == -1) {
			HttpHelper.cancelPayOrder(context, Constants.orderId, mIHttpResponseCallback);
		}
	}

	/**
	 * Only "9000" leads to a status query; "8000" and every other string, null included, cancel
	 * the stored order.
	 */
	public void queryAliPayOrder(Context context, String payCode) {
		mContext = (Activity) context;
		LogUtils.d(TAG, "orderId === " + Constants.orderId + "payCode === " + payCode);
		if (TextUtils.equals(payCode, "9000")) {
			HttpHelper.queryPayStatus(context, Constants.orderId, mIHttpResponseCallback);
		}else if (TextUtils.equals(payCode, "8000")) {
			HttpHelper.cancelPayOrder(context, Constants.orderId, mIHttpResponseCallback);
		}else {
			HttpHelper.cancelPayOrder(context, Constants.orderId, mIHttpResponseCallback);
		}
	}

	/**
	 * 200 queries the status through the third-party endpoint; 400 and 300 cancel; any other code
	 * sends no request and no code to the bridge.
	 */
	public void queryThirdPartyPayOrder(Context context, int payCode) {
		LogUtils.d(TAG, "orderId === " + Constants.orderId + "payCode === " + payCode);
		if (payCode == 200) {
			HttpHelper.queryThirdPartyPayStatus(context, Constants.orderId, mIHttpResponseCallback);
		} else if (payCode == 400) {
			HttpHelper.cancelPayOrder(context, Constants.orderId, mIHttpResponseCallback);
		}else if (payCode == 300) {
			HttpHelper.cancelPayOrder(context, Constants.orderId, mIHttpResponseCallback);
		}
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that first called getInstance; that
	 * thread needs a Looper, and every bridge callback below runs there.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WXPAYORDER:
					HttpResponseBaseEntity wxPayOrderResponseBaseEntity = (HttpResponseBaseEntity) msg.obj;
					payHttpGetWeChatServerResponse(wxPayOrderResponseBaseEntity);
					break;
				case ALIPAYORDER:
					HttpResponseBaseEntity aliPayOrderResponseBaseEntity = (HttpResponseBaseEntity) msg.obj;
					payHttpGetAliPayServerResponse(aliPayOrderResponseBaseEntity);
					break;
				case THIRDPARTYORDER:
					HttpResponseBaseEntity thirdPartyOrderResponseBaseEntity = (HttpResponseBaseEntity) msg.obj;
					payHttpGetThirdPartyPayServerResponse(thirdPartyOrderResponseBaseEntity);
					break;
				case QUERYPAYSTATUS:
					HttpResponseBaseEntity queryPayStatusBaseEntity = (HttpResponseBaseEntity) msg.obj;
					payHttpGetQueryPayStatusServerResponse(queryPayStatusBaseEntity);
					break;
				case CANCELPAYORDER:
					HttpResponseBaseEntity cancelPayOrderBaseEntity = (HttpResponseBaseEntity) msg.obj;
					payHttpGetCancelPayOrderServerResponse(cancelPayOrderBaseEntity);
					break;
				case PAYFAIL:
					// onFail stores the code as a boxed Integer; this cast unboxes it.
					int errorCode = (int) msg.obj;
					if (errorCode == ORDER_FAILURE) {
						CallBack callBack = new CallBack();
						callBack.addKeyValue("code", PAYMENT_ORDER_FAILURE);
						BindInject.callBack(callBack.getString(), "fun_pay");
						LogUtils.d(TAG, "code ==" + PAYMENT_ORDER_FAILURE);
						LogUtils.d(TAG, "errorCode " + errorCode);
					}else if (errorCode == PARAM_FAILURE) {
						CallBack callBack = new CallBack();
						callBack.addKeyValue("code", PAYMENT_ORDER_FAILURE);
						BindInject.callBack(callBack.getString(), "fun_pay");
						LogUtils.d(TAG, "code ==" + PAYMENT_ORDER_FAILURE);
						LogUtils.d(TAG, "errorCode " + errorCode);
					}else {
						CallBack callBack = new CallBack();
						callBack.addKeyValue("code", PAYMENT_CANCEL);
						BindInject.callBack(callBack.getString(), "fun_pay");
						LogUtils.d(TAG, "code ==" + PAYMENT_CANCEL);
						LogUtils.d(mContext.getString(R.string.error_net));
					}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Every result is posted to mPayHandler, so the handling and the bridge callbacks below run on
	 * the handler's thread whichever thread HttpHelper calls back on.
	 */
	private IHttpResponseCallback mIHttpResponseCallback = new IHttpResponseCallback() {
		@Override
		public void onSuccess(HttpResponseBaseEntity entity) {

			// Response codes identify which request the result belongs to
			switch (entity.getHttpResponseCode()) {
				// Response codes 5 to 9 match order creation for the weixin, alipay and
				// third-party channels, then status query, then cancel; any other code is dropped
				// without a bridge callback.
				case 5:
					Message wxPayOrderResponseMessage = Message.obtain();
					wxPayOrderResponseMessage.what = WXPAYORDER;
					wxPayOrderResponseMessage.obj = entity;
					mPayHandler.sendMessage(wxPayOrderResponseMessage);
					break;
				case 6:
					Message aliPayOrderResponseMessage = Message.obtain();
					aliPayOrderResponseMessage.what = ALIPAYORDER;
					aliPayOrderResponseMessage.obj = entity;
					mPayHandler.sendMessage(aliPayOrderResponseMessage);
					break;
				case 7:
					Message thirdPartyOrderResponseMessage = Message.obtain();
					thirdPartyOrderResponseMessage.what = THIRDPARTYORDER;
					thirdPartyOrderResponseMessage.obj = entity;
					mPayHandler.sendMessage(thirdPartyOrderResponseMessage);
					break;
				case 8:
					Message queryWxPayStatusResponseMessage = Message.obtain();
					queryWxPayStatusResponseMessage.what = QUERYPAYSTATUS;
					queryWxPayStatusResponseMessage.obj = entity;
					mPayHandler.sendMessage(queryWxPayStatusResponseMessage);
					break;
				case 9:
					Message cancelWxPayOrderResponseMessage = Message.obtain();
					cancelWxPayOrderResponseMessage.what = CANCELPAYORDER;
					cancelWxPayOrderResponseMessage.obj = entity;
					mPayHandler.sendMessage(cancelWxPayOrderResponseMessage);
					break;
				default:
					break;

			}

		}

		@Override
		public void onFail(HttpRequestBaseEntity httpRequestBaseEntity, int httpResponseCode, String httpRequestMethod) {

			// Only the response code is forwarded; the request entity and method name are dropped,
			// so the handler cannot tell which request failed.
			Message httpFailResponseMessage = Message.obtain();
			httpFailResponseMessage.what = PAYFAIL;
			httpFailResponseMessage.obj = httpResponseCode;
			mPayHandler.sendMessage(httpFailResponseMessage);
		}
	};

	/**
	 * A response of another entity type is ignored without a callback. mResultCode 200 stores the
	 * order id and sends the pay request, 60002 reports PAYMENT_WAIT, and any other code reports
	 * PAYMENT_ORDER_FAILURE.
	 */
	private void payHttpGetWeChatServerResponse(HttpResponseBaseEntity payHttpResponseBaseEntity) {

		if (payHttpResponseBaseEntity instanceof HttpResponseWxPayOrderEntity) {
			LogUtils.d(TAG, "mResultCode " + payHttpResponseBaseEntity.mResultCode +
					"mResultMessage " + payHttpResponseBaseEntity.mResultMessage);
			if (payHttpResponseBaseEntity.mResultCode == 200) {
				HttpResponseWxPayOrderEntity httpResponseWxPayOrderEntity = (HttpResponseWxPayOrderEntity)
						payHttpResponseBaseEntity;
				// Stored before the pay request is sent because the query* methods read
				// Constants.orderId later; a newer order overwrites it, so only the latest order
				// can be queried or cancelled.
				Constants.orderId = httpResponseWxPayOrderEntity.orderid;
				LogUtils.d(TAG, "WeChat orderId" + Constants.orderId);
				WXPaySingleton.getWXPayInstance(mContext).sendPayReq(httpResponseWxPayOrderEntity);
			} else if (payHttpResponseBaseEntity.mResultCode
					== 60002){
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_WAIT);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, payHttpResponseBaseEntity.mResultMessage + "code ==" + PAYMENT_ORDER_FAILURE);
			} else {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_ORDER_FAILURE);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, payHttpResponseBaseEntity.mResultMessage + "code ==" + PAYMENT_ORDER_FAILURE);
			}
		}

	}

	/**
	 * Same branching as the WeChat handler, except that on 200 the server's orderInfo string is
	 * passed to AliPaySingleton.sendPay.
	 */
	private void payHttpGetAliPayServerResponse(HttpResponseBaseEntity payHttpResponseBaseEntity) {

		if (payHttpResponseBaseEntity instanceof HttpResponseAliPayOrderEntity) {
			LogUtils.d(TAG, "mResultCode " + payHttpResponseBaseEntity.mResultCode +
					"mResultMessage " + payHttpResponseBaseEntity.mResultMessage);
			if (payHttpResponseBaseEntity.mResultCode == 200) {
				HttpResponseAliPayOrderEntity httpResponseAliPayOrderEntity = (HttpResponseAliPayOrderEntity)
						payHttpResponseBaseEntity;
				Constants.orderId = httpResponseAliPayOrderEntity.orderId;
				LogUtils.d(TAG, "AliPay orderId" + Constants.orderId);
				AliPaySingleton.getAliPayInstance(mContext).sendPay(httpResponseAliPayOrderEntity.orderInfo);
			} else if (payHttpResponseBaseEntity.mResultCode
					== 60002){
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_WAIT);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, payHttpResponseBaseEntity.mResultMessage + "code ==" + PAYMENT_ORDER_FAILURE);
			} else {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_ORDER_FAILURE);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "code ==" + PAYMENT_ORDER_FAILURE);
			}
		}

	}

	/**
	 * Same branching as the other order handlers; on 200 it also checks that a package is
	 * installed before handing payInfo to the registered callback.
	 */
	private void payHttpGetThirdPartyPayServerResponse(HttpResponseBaseEntity payHttpResponseBaseEntity) {

		if (payHttpResponseBaseEntity instanceof HttpResponseThirdPartyEntity) {
			LogUtils.d(TAG, "mResultCode " + payHttpResponseBaseEntity.mResultCode +
					"mResultMessage " + payHttpResponseBaseEntity.mResultMessage);
			if (payHttpResponseBaseEntity.mResultCode == 200) {
				HttpResponseThirdPartyEntity httpResponseThirdPartyEntity = (HttpResponseThirdPartyEntity)
						payHttpResponseBaseEntity;
				Constants.orderId = httpResponseThirdPartyEntity.orderId;
				LogUtils.d(TAG, "ThirdParty orderId" + Constants.orderId +
						" payInfo === " + httpResponseThirdPartyEntity.payInfo);

				LogUtils.d(TAG, "context is " + mContext.getLocalClassName());
				// If the package is missing it reports NOT_INSTALLED_WECHAT (6004) and returns
				// before doWXPay; the order id stays stored, so a later query or cancel still
				// targets it.
				if (!DeviceInfoUtils.isAppInstall(mContext, "com.tencent.mm")) {
					CallBack callBack = new CallBack();
					callBack.addKeyValue("code", NOT_INSTALLED_WECHAT);
					BindInject.callBack(callBack.getString(), "fun_pay");
					LogUtils.d(TAG, payHttpResponseBaseEntity.mResultMessage + "code ==" + PAYMENT_ORDER_FAILURE);
					return;
				}

				// With no callback registered nothing is launched and the bridge receives no code.
				if (LbzApi.mIWeiXinPayCallBack != null) {
					LbzApi.mIWeiXinPayCallBack.doWXPay(mContext, httpResponseThirdPartyEntity.payInfo);
				}

			} else if (payHttpResponseBaseEntity.mResultCode
					== 60002) {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_WAIT);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, payHttpResponseBaseEntity.mResultMessage + "code ==" + PAYMENT_ORDER_FAILURE);
			} else {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_ORDER_FAILURE);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "code ==" + PAYMENT_ORDER_FAILURE);
			}
		}
	}

	/**
	 * 200 reports PAYMENT_SUCCESS (6000); any other result code reports PAYMENT_EXCEPTION (6007).
	 */
	private void payHttpGetQueryPayStatusServerResponse(HttpResponseBaseEntity payHttpResponseBaseEntity) {

		if (payHttpResponseBaseEntity instanceof HttpResponseQueryPayStatusEntity) {
			LogUtils.d(TAG, "mResultCode " + payHttpResponseBaseEntity.mResultCode +
					"mResultMessage " + payHttpResponseBaseEntity.mResultMessage);
			if (payHttpResponseBaseEntity.mResultCode == 200) {
				HttpResponseQueryPayStatusEntity httpResponseQueryWxPayStatusEntity = (HttpResponseQueryPayStatusEntity)
						payHttpResponseBaseEntity;
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_SUCCESS);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "支付成功");
				LogUtils.d(TAG, "code ==" + PAYMENT_SUCCESS);
			} else {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_EXCEPTION);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "支付失败");
				LogUtils.d(TAG, "code ==" + PAYMENT_EXCEPTION);
			}
		}

	}

	/**
	 * Both branches send PAYMENT_CANCEL, so the bridge sees 6001 whether or not the cancel
	 * succeeded; only the log differs.
	 */
	private void payHttpGetCancelPayOrderServerResponse(HttpResponseBaseEntity payHttpResponseBaseEntity) {

		if (payHttpResponseBaseEntity instanceof HttpResponseCancelPayOrderEntity) {
			LogUtils.d(TAG, "mResultCode " + payHttpResponseBaseEntity.mResultCode +
					"mResultMessage " + payHttpResponseBaseEntity.mResultMessage);
			if (payHttpResponseBaseEntity.mResultCode == 200) {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_CANCEL);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "取消支付成功");
				LogUtils.d(TAG, "code ==" + PAYMENT_CANCEL);
			} else {
				CallBack callBack = new CallBack();
				callBack.addKeyValue("code", PAYMENT_CANCEL);
				BindInject.callBack(callBack.getString(), "fun_pay");
				LogUtils.d(TAG, "code ==" + PAYMENT_CANCEL);
			}
		}

	}

}
