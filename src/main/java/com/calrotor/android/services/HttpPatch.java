package com.calrotor.android.services;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * HTTP PATCH request for the Apache client, which has only GET, POST, PUT, DELETE, HEAD, OPTIONS
 * and TRACE. Like HttpPost it can carry an entity.
 */
public class HttpPatch extends HttpEntityEnclosingRequestBase {

	public static final String METHOD_NAME = "PATCH";

	public HttpPatch(final String uri) {

		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {

		return METHOD_NAME;
	}

}
