/*
 * Common base for reply parsers. It stores the request code it was created with and a back link to
 * its request, and after parseHttpEntity it holds the reply's "code" and "message". Several
 * subclasses override parseHttpEntity with the same steps and then read fields from "data" when
 * the code is 200.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseBaseEntity {
	private static String TAG = "HttpResponseBaseEntity";
	public int mResultCode;
	public String mResultMessage;
	public JSONObject responseJson;
	public String mResult;
	public int mHttpResponseCode;
	private HttpRequestBaseEntity mRequestEntity;
	
	public HttpResponseBaseEntity(int httpResponseCode) {
		mHttpResponseCode = httpResponseCode;
	}
	
	public HttpRequestBaseEntity getRequestEntity() {
		return mRequestEntity;
	}

	public void setRequestEntity(HttpRequestBaseEntity mRequestEntity) {
		this.mRequestEntity = mRequestEntity;
	}

	public int getHttpResponseCode() {
		return mHttpResponseCode;
	}

	public void parseHttpEntity(String response) {
		try {
			LogUtils.v(TAG, response);
			JSONObject json = new JSONObject(response);
			// optInt yields 0 when "code" is missing or not numeric, while invalid JSON leaves
			// mResultCode as ERROR_NET (2).
			mResultCode = json.optInt("code");
			mResultMessage = json.optString("message");
		}  catch (JSONException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		} catch (ParseException e) {
			LogUtils.v(TAG, "parseJson exception : " + e);
			mResultCode = ServerErrorType.ERROR_NET;
		}
	}
}
