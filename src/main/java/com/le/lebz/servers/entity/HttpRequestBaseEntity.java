/*
 * Describes one outgoing request. Built from a request code, it copies the GET flag and the URL
 * from the registered HttpRequestItem and carries caller-set parameters, an optional linked
 * request and an extra object. parseJson turns the server reply into the matching response entity.
 */
package com.le.lebz.servers.entity;

import com.le.lebz.servers.constant.ServerConstant;

import java.util.Map;

public class HttpRequestBaseEntity {
	private boolean mRequestIsGet;
	private int mHttpRequestCode;
	private String mRequestUrl;
	private Map<String, String> mRequestParams;
	private HttpRequestBaseEntity mRequestBaseEntity;
	private Object mExtraParam;

	/**
	 * The code must have an entry in ServerConstant.mHttpRequestItems; otherwise get returns null
	 * and this constructor throws NullPointerException.
	 */
	public HttpRequestBaseEntity(int httpRequestCode) {
		mHttpRequestCode = httpRequestCode;
		mRequestIsGet = ServerConstant.mHttpRequestItems.get(mHttpRequestCode).mIsGet;
		mRequestUrl = ServerConstant.mHttpRequestItems.get(mHttpRequestCode).getRequestUrl();
	}

	public boolean getRequestIsGet() {
		return mRequestIsGet;
	}
	
	public boolean isRequestIsGet() {
		return mRequestIsGet;
	}

	public void setRequestIsGet(boolean mRequestIsGet) {
		this.mRequestIsGet = mRequestIsGet;
	}

	public int getHttpRequestCode() {
		return mHttpRequestCode;
	}

	public String getRequestUrl() {
		return mRequestUrl;
	}

	public Map<String, String> getRequestParams() {
		return mRequestParams;
	}

	public void setRequestParams(Map<String, String> mRequestParams) {
		this.mRequestParams = mRequestParams;
	}

	public HttpRequestBaseEntity getRequestBaseEntity() {
		return mRequestBaseEntity;
	}

	public void setRequestBaseEntity(HttpRequestBaseEntity mRequestBaseEntity) {
		this.mRequestBaseEntity = mRequestBaseEntity;
	}

	public Object getExtraParam() {
		return mExtraParam;
	}

	public void setExtraParam(Object mExtraParam) {
		this.mExtraParam = mExtraParam;
	}

	public HttpResponseBaseEntity parseJson(String response) {

		// May be null, in which case nothing is parsed and null is returned; otherwise the
		// response is linked back to this request before parsing.
		HttpResponseBaseEntity responseBase = ServerConstant.mHttpRequestItems.get(mHttpRequestCode).getHttpResponseEntity();
		if (responseBase != null) {
			responseBase.setRequestEntity(HttpRequestBaseEntity.this);
			responseBase.parseHttpEntity(response);
		}

		return responseBase;
	}
}
