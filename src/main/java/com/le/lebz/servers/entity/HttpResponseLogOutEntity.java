/*
 * Parses the logout reply into mResultCode and mResultMessage only, the same steps as the base
 * class parser.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseLogOutEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseWxPayOrderEntity";

	public HttpResponseLogOutEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

	@Override
	public void parseHttpEntity(String response) {
		try {
			LogUtils.v(TAG, response);
			JSONObject json = new JSONObject(response);
			mResultCode = json.optInt("code");
			mResultMessage = json.optString("message");
		} catch (JSONException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			// Malformed JSON sets ERROR_NET (2); a missing "code" field instead gives 0 through
			// optInt.
			mResultCode = ServerErrorType.ERROR_NET;
		} catch (ParseException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		}
	}
}
