/*
 * Response for the cache request; inherits the base code-and-message parsing.
 */
package com.le.lebz.servers.entity;

public class HttpResponseCacheEntity extends HttpResponseBaseEntity {
	public HttpResponseCacheEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

}
