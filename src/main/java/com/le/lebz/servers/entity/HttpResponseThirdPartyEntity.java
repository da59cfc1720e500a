/*
 * Parses the third-party order reply. On code 200 it takes "leorder" into orderId and
 * re-serializes the "payinfo" object of "data" into the payInfo string.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseThirdPartyEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseAliPayOrderEntity";

	/**
	 * Of these fields only orderId and payInfo are assigned by parseHttpEntity; the others are not
	 * assigned anywhere in this class.
	 */
	public String orderInfo;
	public String orderId;
	public String product_name;
	public String merchant_no;
	public String product_desc;
	public String out_trade_no;
	public String user_id;
	public String merchant_business_id;
	public String call_back_url;
	public String currency;
	public String price;
	public String service;
	public String version;
	public String sign_type;
	public String sign;
	public String input_charset;
	public String timestamp;
	public String key_index;
	public String product_id;
	public String ip;
	public String notify_url;
	public String payInfo;

	public HttpResponseThirdPartyEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

	@Override
	public void parseHttpEntity(String response) {
		try {
			LogUtils.v(TAG, response);
			JSONObject json = new JSONObject(response);
			mResultCode = json.optInt("code");
			mResultMessage = json.optString("message");
			if (mResultCode == ServerErrorType.SERVER_SUCCESS) {
				JSONObject data = json.optJSONObject("data");
				orderId = data.optString("leorder");
				// Here "payinfo" must be a JSON object. A string value or a missing key makes
				// optJSONObject return null, and the next line then throws an uncaught
				// NullPointerException.
				JSONObject payInfoJson = data.optJSONObject("payinfo");
				// toString writes compact JSON, so {"a": 1} becomes {"a":1}.
				payInfo = payInfoJson.toString();
			}
		} catch (JSONException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		} catch (ParseException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		}
	}
}
