/*
 * Receives an asynchronous HTTP result: the parsed response on success, or the request with an
 * error code.
 */
package com.le.lebz.servers.interfaces;

import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;

public interface IHttpResponseCallback {
	public void onFail(HttpRequestBaseEntity requestEntity, int errorCode, String errorInfo);
	public void onSuccess(HttpResponseBaseEntity responseEntity);
}
