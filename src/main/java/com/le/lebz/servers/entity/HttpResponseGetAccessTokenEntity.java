/*
 * Parses the access-token list reply. On code 200 it flattens "data" into maps through JsonUtils
 * and appends one "key:==value" string per map entry to list, printing each key to standard
 * output. Other codes leave list unchanged.
 */
package com.le.lebz.servers.entity;

import android.net.ParseException;

import com.le.lebz.servers.constant.ServerConstant.ServerErrorType;
import com.le.lebz.util.JsonUtils;
import com.le.lebz.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseGetAccessTokenEntity extends HttpResponseBaseEntity {
	private static String TAG = "HttpResponseWxPayOrderEntity";

	/**
	 * Created once per entity and never cleared in parseHttpEntity, so a second parse appends its
	 * entries after the first.
	 */
	public List list = new ArrayList();

	public HttpResponseGetAccessTokenEntity(int httpResponseCode) {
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
				// data.toString() throws an uncaught NullPointerException when a code-200 reply
				// has no "data" object.
				LogUtils.d("get access toke="+data.toString());
				
				List mapList = new ArrayList();

				// Fills mapList with maps built from data; each element is cast to Map below, so it
				// must hold only maps.
				JsonUtils.JsonObject2HashMap(data, mapList);

				for (int i = 0; i < mapList.size(); i++) {
					Map<?, ?> map = (Map<?, ?>) mapList.get(i);
					Set<?> s = map.keySet();
					for (Iterator<?> it = s.iterator(); it.hasNext();) {
						Object key = it.next();
						System.out.println("key=" + key);
						// A map entry with key "a" and value 1 adds "a:==1"; entries follow the
						// map's own iteration order.
						this.list.add(key + ":==" + map.get(key));
					}
				}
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
