/*
 * Parses the order-creation reply into public fields that the WeChat pay request is built from.
 * mResultCode and mResultMessage always come from the top level. The pay fields are filled only
 * when the code is SERVER_SUCCESS; otherwise they stay null. A reply that cannot be parsed turns
 * into a network error code instead of an exception.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat order creation response: the order id ("leorder") and the WeChat pay request fields.
 */
public class HttpResponseWxPayOrderEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseWxPayOrderEntity";
	public String appid;
	public String orderid;
	public String partnerid;
	public String prepayid;
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String sign;

	public HttpResponseWxPayOrderEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

	@Override
	public void parseHttpEntity(String response) {
		try {
			LogUtils.v(TAG, response);
			JSONObject json = new JSONObject(response);
			// optInt and optString never throw here: a missing "code" reads as 0 and a missing
			// "message" as "".
			mResultCode = json.optInt("code");
			mResultMessage = json.optString("message");
			if (mResultCode == ServerErrorType.SERVER_SUCCESS) {
				JSONObject data = json.optJSONObject("data");
				orderid = data.optString("leorder");
				appid = data.optString("appid");
				partnerid = data.optString("partnerid");
				prepayid = data.optString("prepayid");
				// The JSON key is "package", which is a Java keyword, so the field is named
				// packageValue.
				packageValue = data.optString("package");
				noncestr = data.optString("noncestr");
				timestamp = data.optString("timestamp");
				sign = data.optString("sign");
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
