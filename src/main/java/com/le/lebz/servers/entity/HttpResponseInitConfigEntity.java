/*
 * Response for the init-config request; inherits the base code-and-message parsing.
 */
package com.le.lebz.servers.entity;

public class HttpResponseInitConfigEntity extends HttpResponseBaseEntity {
	public HttpResponseInitConfigEntity(int httpResponseCode) {
		super(httpResponseCode);
	}
}
