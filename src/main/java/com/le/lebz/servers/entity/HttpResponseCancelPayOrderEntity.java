/*
 * Parses the reply to a cancel-payment-order request, keeping only "code" and "message". On code
 * 200 the "data" object is looked up, but nothing from it is stored.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseCancelPayOrderEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseCancelPayOrderEntity";

	public HttpResponseCancelPayOrderEntity(int httpResponseCode) {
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
				json.optJSONObject("data");
			}
		} catch (JSONException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			// Invalid JSON sets ERROR_NET (2), and mResultMessage stays unset because the parse
			// fails before it is read.
			mResultCode = ServerErrorType.ERROR_NET;
		} catch (ParseException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		}
	}
}
