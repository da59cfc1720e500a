/*
 * Response for the update check; inherits the base code-and-message parsing.
 */
package com.le.lebz.servers.entity;

public class HttpResponseCheckUpdateEntity extends HttpResponseBaseEntity {

	public HttpResponseCheckUpdateEntity(int httpResponseCode) {
		super(httpResponseCode);
	}

}
