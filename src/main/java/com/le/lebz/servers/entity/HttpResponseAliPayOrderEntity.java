/*
 * Parses the reply to an order-creation request: code and message, and on code 200 the "leorder"
 * and "payinfo" strings of "data" into orderId and orderInfo.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseAliPayOrderEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseAliPayOrderEntity";
	public String orderInfo;
	public String orderId;

	public HttpResponseAliPayOrderEntity(int httpResponseCode) {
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
				// A code-200 reply needs a "data" object. Without one, optJSONObject returns null
				// and the next line throws a NullPointerException that neither catch handles.
				JSONObject data = json.optJSONObject("data");
				orderId = data.optString("leorder");
				orderInfo = data.optString("payinfo");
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
