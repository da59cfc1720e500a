/*
 * Response for the share-info request; inherits the base code-and-message parsing.
 */
package com.le.lebz.servers.entity;

public class HttpResponseShareInfoEntity extends HttpResponseBaseEntity {
	public HttpResponseShareInfoEntity(int httpResponseCode) {
		super(httpResponseCode);
	}
}
