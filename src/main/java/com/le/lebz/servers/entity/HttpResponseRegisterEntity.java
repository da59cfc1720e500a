/*
 * Parses the login-or-register reply. It keeps the whole JSON object in responseJson and reads
 * code and message. On code 200 it copies nine string fields of "data" into the public fields of
 * the same names.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseRegisterEntity extends HttpResponseBaseEntity {
	private String TAG = "HttpResponseRegisterEntity";
	public String uid;
	public String status;
	public String username;
	public String nickname;
	public String mobile;
	public String email;
	public String picture;
	public String regist_from;
	public String ticket;

	public HttpResponseRegisterEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

	@Override
	public void parseHttpEntity(String response) {
		try {
			LogUtils.v(TAG, response);
			JSONObject json = new JSONObject(response);
			// Set before the code check, so responseJson holds the parsed reply for error codes
			// too; it stays unset only when the text is not valid JSON.
			responseJson = json;
			mResultCode = json.optInt("code");
			mResultMessage = json.optString("message");
			if (mResultCode == ServerErrorType.SERVER_SUCCESS) {
				// Every field read from "data" uses optString, so a missing key gives "" rather
				// than an exception.
				JSONObject data = json.optJSONObject("data");
				uid = data.optString("uid");
				status = data.optString("status");
				username = data.optString("username");
				nickname = data.optString("nickname");
				mobile = data.optString("mobile");
				email = data.optString("email");
				picture = data.optString("picture");
				regist_from = data.optString("regist_from");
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
