/*
 * Parses the token-refresh reply: code and message, and on code 200 the "ticket" string from
 * "data" into ticket.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseRefreshTokenEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseWxPayOrderEntity";

	/**
	 * Stays null unless a code-200 reply has been parsed.
	 */
	public String ticket;

	public HttpResponseRefreshTokenEntity(int httpResponseCode) {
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
				// optString returns "" when "ticket" is missing. A missing "data" object leaves
				// data null, and this line then throws an uncaught NullPointerException.
				ticket = data.optString("ticket");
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
