/*
 * Describes one backend request: its path, whether it uses GET, and which response class to build,
 * all tied to a request id. getRequestUrl joins a base URL from HttpConfigManager with the path.
 * getHttpResponseEntity builds the response object by reflection, passing the id to it.
 */
package com.le.lebz.servers.http;

import com.le.lebz.servers.entity.HttpResponseBaseEntity;

import java.lang.reflect.InvocationTargetException;

public class HttpRequestItem {
	public String mHttpPath;
	public boolean mIsGet = true;
	public Class<? extends HttpResponseBaseEntity> mResponseClass = HttpResponseBaseEntity.class;
	private int mRequestId;

	public HttpRequestItem(int requestId, String httpPath, boolean get, Class<? extends HttpResponseBaseEntity> responseClass) {
		mRequestId = requestId;
		mHttpPath = httpPath;
		mIsGet = get;
		mResponseClass = responseClass;
	}

	public HttpRequestItem(int requestId, String httppath) {
		this(requestId, httppath, true);
	}

	public HttpRequestItem(int requestId, String httppath, boolean isGet) {
		this(requestId, httppath, isGet, HttpResponseBaseEntity.class);
	}

	public HttpRequestItem(int requestId, String httppath, Class<? extends HttpResponseBaseEntity> responseClass) {
		this(requestId, httppath, true, responseClass);
	}

	public String getRequestUrl() {
		StringBuilder sb;
		// Id 6 takes the common URL; every branch in HttpConfigManager sets that to the same host
		// as the API URL.
		if (mRequestId == 6) {  // 请求6使用通用地址
			sb = new StringBuilder(HttpConfigManager.getInstance().getCommonUrl());
		} else {
			sb = new StringBuilder(HttpConfigManager.getInstance().getApiUrl());

		}
		sb.append(mHttpPath);
		return sb.toString();
	}

	public HttpResponseBaseEntity getHttpResponseEntity() {
		Class[] params = new Class[1];
		params[0] = int.class;
		Object[] args = new Object[1];
		args[0] = mRequestId;
		try {
			mResponseClass.getConstructors();
			// Needs a public constructor that takes one int. Any reflection failure, including an
			// exception thrown inside that constructor, is printed and null is returned, so
			// callers must handle null.
			return (HttpResponseBaseEntity) mResponseClass.getConstructor(params).newInstance(args);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
}
