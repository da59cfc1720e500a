package com.le.lebz.servers.http;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

/**
 * The class for Http headers.
 *
 */
public class HttpHeaders {
    /**
     * Holds one value per name, so adding a header with the same name replaces the old value.
     */
    private Map<String, String> mHeadersMap;

    /**
     * Headers.get gives the last value for a name, so repeated headers keep only that one here.
     */
    HttpHeaders(Headers headers) {
        mHeadersMap = new HashMap<>();
        for (String key : headers.names()) {
            String value = headers.get(key);
            mHeadersMap.put(key, value);
        }
    }

    public HttpHeaders() {
        mHeadersMap = new HashMap<>();
    }

    /**
     * The map is kept as passed, not copied, so later changes by the caller show up here. A null
     * map fails in getOkHeaders.
     */
    public HttpHeaders(Map<String, String> map) {
        mHeadersMap = map;
    }

    public HttpHeaders(String name, String value) {
        mHeadersMap = new HashMap<>();
        mHeadersMap.put(name, value);
    }

    /**
     * Sets a header with the specified name and value.
     */
    public void addHeader(String name, String value) {
        if (mHeadersMap == null)
            mHeadersMap = new HashMap<>();
        mHeadersMap.put(name, value);
    }

    /**
     * Returns the last value corresponding to the specified field, or null.
     */
    public String get(String name) {
        // Reads through a freshly built OkHttp Headers, so each call rebuilds the whole set.
        return this.getOkHeaders().get(name);
    }

    /**
     * Returns the date of the specified field, or null.
     */
    public Date getDate(String name) {
        return this.getOkHeaders().getDate(name);
    }

    /**
     * Returns a new immutable set containing all distinct field names.
     */
    public Set<String> names() {
        return this.getOkHeaders().names();
    }

    /**
     * Returns a list of all values corresponding to the specified field.
     */
    public List<String> values(String name) {
        return this.getOkHeaders().values(name);
    }

    /**
     * Returns the headers as an HTTP Headers string.
     */
    @Override
    public String toString() {
        return this.getOkHeaders().toString();
    }

    /**
     * Remove a header by name.
     */
    public void remove(String name) {
        if (mHeadersMap != null)
            mHeadersMap.remove(name);
    }

    /**
     * Remove all headers.
     */
    public void removeAll() {
        if (mHeadersMap != null)
            mHeadersMap.clear();
    }

    /**
     * Builds a new Headers on every call; Headers.of rejects null names or values, so one bad
     * entry breaks every read.
     */
    public Headers getOkHeaders() {
        return Headers.of(mHeadersMap);
    }
}
