/*
 * Response for the item-info request; inherits the base code-and-message parsing.
 */
package com.le.lebz.servers.entity;

public class HttpResponseItemInfoEntity extends HttpResponseBaseEntity {
	public HttpResponseItemInfoEntity(int httpResponseCode) {
		super(httpResponseCode);
	}
}
