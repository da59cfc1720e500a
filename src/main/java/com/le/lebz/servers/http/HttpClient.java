/*
 * Holds a single OkHttpClient built once with fixed timeouts, together with the headers the
 * backend's requests send.
 */
package com.le.lebz.servers.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The game backend's OkHttp client and the headers its requests carry.
 */
public class HttpClient {
    private final OkHttpClient mOkHttpClient;
    /**
     * Stays null until setHeaders is called.
     */
    private HttpHeaders mHeaders;

    public HttpClient() {
        // Connecting and reading each give up after 15 seconds.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public HttpHeaders getHeaders() {
        return mHeaders;
    }

    public void setHeaders(HttpHeaders headers) {
        mHeaders = headers;
    }
}
