/*
 * Builds a share link by appending an encoded app scheme to a URL that points at an attend page.
 * Callers chain setContext, setScheme and addParam, then call buildUrl. The scheme and collected
 * params are read only at that moment, and the context is handed to the stats recorder when a link
 * is actually produced.
 */
package com.pelnovik.hezisdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelnovik.hezisdk.stats.report.StatsRecorder;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareUrlBuilder {

    private String scheme;
    /**
     * Created lazily by the first addParam, so it stays null when no param is added; a repeated
     * key overwrites the earlier value.
     */
    private HashMap<String, String> customeParams;
    private Context context;

    public ShareUrlBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ShareUrlBuilder setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public ShareUrlBuilder addParam(String key, String value) {
        if (customeParams == null) {
            customeParams = new HashMap<>();
        }
        customeParams.put(key, value);
        return this;
    }

    /**
     * Returns url unchanged when no scheme is set, when url is empty or malformed, or when its
     * path lacks the attend segment. Only a matching URL gets the scheme appended and a url_create
     * stat recorded with the extracted token.
     */
    public String buildUrl(String url) {

        if (TextUtils.isEmpty(scheme)) {
            return url;
        } else if (!TextUtils.isEmpty(url)) {
            final String meetingPath = "/activities/attend/";
            String token = "";
            try {
                // A MalformedURLException leaves token empty, so the check below returns the
                // original url.
                URL temp = new URL(url);
                String path = temp.getPath();
                if (!TextUtils.isEmpty(path) && path.contains(meetingPath)) {
                    // The token is the text after the last slash; for example,
                    // /activities/attend/abc12 gives abc12. A path ending in a slash gives an
                    // empty token, so the url is returned as is.
                    token = path.substring(path.lastIndexOf("/") + 1, path.length());
                } else {
                    token = "";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(token)) {
                return url;
            } else {
                StringBuffer params = new StringBuffer();
                // The whole query, for example ?app=1&custome={"k":"v"}, is URL-encoded before
                // being appended to the scheme, so its ?, &, = and braces stay inside the single
                // scheme parameter of the outer URL.
                params.append("?app=1");
                if (customeParams != null && !customeParams.isEmpty()) {
                    JSONObject customeJson = new JSONObject(customeParams);
                    params.append("&custome=" + customeJson.toString());
                }
                String fullScheme = scheme;
                try {
                    if (params.length() > 0) {
                        fullScheme += URLEncoder.encode(params.toString(), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StatsRecorder.getInstance(context).record("url_create", fullScheme, token);
                return url + "&scheme=" + fullScheme;
            }
        }
        return url;
    }
}
