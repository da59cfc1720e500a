/*
 * Sends asynchronous HTTP requests described by request entities through one shared OkHttp client,
 * and reports each outcome to an IHttpResponseCallback. doCommonAsyncHttpRequest picks GET or POST
 * from the entity. GET appends the entity's params as a query string and can first install SDK
 * headers on the client, while POST sends the params as a form body. Headers stored on the client
 * stay there and go out with every later request of either kind. Replies arrive on OkHttp's
 * callback thread: an HTTP 200 body is parsed into a response entity for onSuccess, and anything
 * else goes to onFail with a code.
 */
package com.le.lebz.servers.http;

import android.content.Context;
import android.net.ParseException;

import com.google.gson.Gson;
import com.le.lebz.R;
import com.le.lebz.common.Constants;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;
import com.le.lebz.servers.entity.HttpResponseQueryPayStatusEntity;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;
import com.le.lebz.user.UserManager;
import com.le.lebz.util.DeviceInfoUtils;
import com.le.lebz.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestManager {
	private static HttpRequestManager sInstance;
	private static String TAG = HttpRequestManager.class.getSimpleName();

	/**
	 * Shared by every request, and its headers persist between calls, so headers installed by one
	 * GET are reused by later GETs and POSTs.
	 */
	HttpClient mClient;
	private Context mContext;
	private JSONObject mParam = new JSONObject();
	/**
	 * Used only by POST, which maps every successful body into a pay-status entity.
	 */
	static Gson gson = new Gson();

	private HttpRequestManager(Context context) {
		this.mContext = context;
		this.mClient = new HttpClient();
	}

	/**
	 * Lazily creates the single instance, which keeps the Context of whichever caller created it
	 * first; contexts passed on later calls are ignored.
	 */
	public static HttpRequestManager getInstance(Context context) {
		if (null == sInstance) {
			synchronized (HttpRequestManager.class) {
				if (null == sInstance) {
					sInstance = new HttpRequestManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Does nothing when the entity is null. isAddHeader only affects GET; POST always sends
	 * whatever headers the client already holds.
	 */
	public void doCommonAsyncHttpRequest(HttpRequestBaseEntity requestEntity,
										 IHttpResponseCallback callback, final boolean isAddHeader) {
		if (requestEntity == null) {
			return;
		}
		if (requestEntity.getRequestIsGet()) {
			doAsyncHttpGet(requestEntity, callback, isAddHeader);

		} else {
			doAsyncHttpPost(requestEntity, callback);
		}
	}

	// okHttp get方式请求
	private void doAsyncHttpGet(final HttpRequestBaseEntity requestEntity,
								final IHttpResponseCallback callback, final boolean isAddHeader) {

		String url = null;
		String strParam = null;
		try {

			url = requestEntity.getRequestUrl();
			LogUtils.d(TAG, "GET Url:" + url);
			Iterator<String> iterator = requestEntity.getRequestParams()
					.keySet().iterator();
			// Example: params {a=1, b=x} give "?a=1&b=x", which is appended directly to the URL,
			// while an empty map still appends a lone "?". Keys follow the map's iteration order,
			// and values go in as String.valueOf renders them, so a null value becomes "null".
			StringBuilder builder = new StringBuilder("?");
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = requestEntity.getRequestParams().get(key);
				builder.append(key);
				builder.append("=");
				builder.append(String.valueOf(value));
				if (iterator.hasNext()) {
					builder.append("&");
				}
			}
			strParam = builder.toString();

			final String Url = url + strParam;
			// Error code 1 with the network error string is used both when no client is available
			// and when the transport fails.
			if (mClient == null || mClient.getOkHttpClient() == null) {
				callback.onFail(requestEntity, 1,
						mContext.getString(R.string.error_net));
				return;
			}

			Request.Builder okHttpBuilder = new Request.Builder();
			// These headers replace the ones stored on the client, so they also go out with later
			// requests made without isAddHeader.
			if (isAddHeader) {
				HttpHeaders headers = new HttpHeaders();
				headers.addHeader("sdk-version", DeviceInfoUtils.getLebzSdkVersionName(mContext));
				headers.addHeader("app-id", Constants.APP_ID);
				UserManager.getUserManager(mContext);
				headers.addHeader("ticket", UserManager.getTicket());
				headers.addHeader("terminal", "1");
				mClient.setHeaders(headers);
			}
			HttpHeaders headers = mClient.getHeaders();
			if (headers != null && headers.getOkHeaders() != null) {
				okHttpBuilder.headers(headers.getOkHeaders());
			}
			Request request = okHttpBuilder.url(Url).build();
			LogUtils.d(request.toString());
			mClient.getOkHttpClient().newCall(request)
					.enqueue(new Callback() {

						@Override
						public void onFailure(okhttp3.Call call, IOException e) {
							LogUtils.d(e.getMessage());
							callback.onFail(requestEntity, 1,
									mContext.getString(R.string.error_net));
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// Runs on OkHttp's background thread, not the caller's. The body can
							// be read only once, and the request entity's own parseJson decides
							// the response type.
							if (response.code() == 200) {
								String jsonStr = response.body().string();
								HttpResponseBaseEntity entity = requestEntity
										.parseJson(jsonStr);
								if (callback != null) {
									callback.onSuccess(entity);
								}
							} else {
								// For a non-200 status, onFail receives the HTTP code itself with
								// null info, which keeps it distinct from the code 1 used for
								// network errors.
								LogUtils.d(requestEntity.toString());
								if (callback != null) {
									callback.onFail(requestEntity,
											response.code(), null);
								}
							}
						}
					});

		} catch (ParseException e) {
			LogUtils.e(TAG, "error" + e);
			if (callback != null) {
				callback.onFail(requestEntity, 1,
						mContext.getString(R.string.error_net));
			}
		}
	}

	// okHttp  Post 方式请求
	private void doAsyncHttpPost(final HttpRequestBaseEntity requestEntity,
								 final IHttpResponseCallback callback) {
		final String  url;
		try {

			url = requestEntity.getRequestUrl();
			LogUtils.d(TAG, "POST Url:" + requestEntity.getRequestUrl());
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> iterator = mParam.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = mParam.getString(key);
				map.put(key, value);
			}
			if (mClient == null || mClient.getOkHttpClient() == null) {
				callback.onFail(requestEntity, 1,
						mContext.getString(R.string.error_net));
				return;
			}

			Request.Builder builder = new Request.Builder();
			// Params are sent form-encoded through buildBody. No SDK headers are added here, only
			// those already stored on the client.
			builder.post(buildBody(requestEntity.getRequestParams()));
			HttpHeaders headers = mClient.getHeaders();
			if (headers != null && headers.getOkHeaders() != null) {
				builder.headers(headers.getOkHeaders());
			}
			Request call = builder.url(url).build();

			mClient.getOkHttpClient().newCall(call)
					.enqueue(new Callback() {
						@Override
						public void onFailure(okhttp3.Call call, IOException e) {
							callback.onFail(requestEntity, 1,
									mContext.getString(R.string.error_net));
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							LogUtils.d(TAG, "code ==" + response.code()
									+ "url ==" + url);
							if (response.code() == 200) {
								// response parse entity
								String jsonStr = response.body().string();
								// Every 200 body is deserialized by Gson into
								// HttpResponseQueryPayStatusEntity whatever the request entity
								// was, unlike GET, which lets the entity parse it.
								HttpResponseQueryPayStatusEntity entity = gson
										.fromJson(jsonStr,
												HttpResponseQueryPayStatusEntity.class);
								if (callback != null) {
									callback.onSuccess(entity);
								}
							} else {
								if (callback != null) {
									callback.onFail(requestEntity,
											response.code(), null);
								}
							}
						}
					});
		} catch (ParseException e) {
			LogUtils.e(TAG, "error" + e);
			if (callback != null) {
				callback.onFail(requestEntity, 1,
						mContext.getString(R.string.error_net));
			}
		} catch (JSONException e) {
			// Code 3 with the JSON error string marks a failure reading mParam, separate from the
			// network failures reported as code 1.
			LogUtils.e(TAG, "error" + e);
			if (callback != null) {
				callback.onFail(requestEntity, 3,
						mContext.getString(R.string.error_json));
			}
		}

	}

	/**
	 * Null params yield an empty form body; each map entry becomes one form field.
	 */
	private RequestBody buildBody(Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		FormBody.Builder builder = new FormBody.Builder();
		Set<Map.Entry<String, String>> entries = params.entrySet();
		if (entries != null) {
			for (Map.Entry<String, String> entry : entries) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}

}
