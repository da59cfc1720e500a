/*
 * Holds the base URLs that the HTTP layer puts in front of request paths, kept in static fields
 * shared by every caller. At class load, Constants.apiType picks between the two hosts read from
 * the app_config.properties asset: "1" for the test host and "2" for the main one. initUrls can
 * later repoint every URL by looking at the prefix of a given URL. The singleton instance carries
 * no state of its own; getApiUrl and getCommonUrl only read the static values, which
 * HttpRequestItem joins with each request's path.
 */
package com.le.lebz.servers.http;

import com.le.lebz.common.Constants;
import com.le.lebz.util.LogUtils;

public class HttpConfigManager {

    /**
     * Compared against Constants.apiType; any value other than these two leaves every URL null
     * after class load.
     */
    private static final String RELEASE = "2";
    private static final String DEBUG = "1";

    private static HttpConfigManager sInstance;
    /** The backend hosts: settings lebz.test.api and lebz.api of the asset app_config.properties. */
    private static final String TEST_API = setting("lebz.test.api");
    private static final String API = setting("lebz.api");
    private static HttpConfigInfo mInfo = new HttpConfigInfo();
    /**
     * Read through getCommonUrl; every branch that sets it gives it the same host as the mInfo
     * fields.
     */
    private static String mCommonUrl;

    static {
        if (Constants.apiType.equals(DEBUG)) {
            mInfo.mRequestHttpUrl = TEST_API;
            mInfo.mInitConfigHttpUrl = TEST_API;
            mInfo.mRegisterHttpUrl = TEST_API;
            mInfo.mShareInfoHttpUrl = TEST_API;
            mInfo.mItemInfoHttpUrl = TEST_API;
            mInfo.mPayStatusHttpUrl = TEST_API;
            mInfo.mCacheHttpUrl = TEST_API;
            mCommonUrl = TEST_API;
        } else if (Constants.apiType.equals(RELEASE)) {
            mInfo.mRequestHttpUrl = API;
            mInfo.mInitConfigHttpUrl = API;
            mInfo.mRegisterHttpUrl = API;
            mInfo.mShareInfoHttpUrl = API;
            mInfo.mItemInfoHttpUrl = API;
            mInfo.mPayStatusHttpUrl = API;
            mInfo.mCacheHttpUrl = API;
            mCommonUrl = API;
        }
    }

    /**
     * Opens and parses the whole asset file on each call, so the two constants cost two reads. A
     * missing key yields null. A missing file throws IllegalStateException, which, raised during
     * static initialization, surfaces as ExceptionInInitializerError.
     */
    private static String setting(String key) {
        java.util.Properties config = new java.util.Properties();
        try (java.io.InputStream in = com.le.lebz.api.LbzApi.mApplicationContext.getAssets().open("app_config.properties")) {
            config.load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("app_config.properties is missing from the assets", e);
        }
        return config.getProperty(key);
    }

    private HttpConfigManager() {

    }

    public static HttpConfigManager getInstance() {
        // Locks on the class object so that concurrent first calls still create a single instance.
        synchronized (HttpConfigManager.class) {
            if (sInstance == null) {
                sInstance = new HttpConfigManager();
            }
            return sInstance;
        }
    }

    /**
     * CommonUrl
     */
    public synchronized String getCommonUrl() {
        return mCommonUrl;
    }

    /**
     * 获取API根地址
     */
    public synchronized String getApiUrl() {
        return mInfo.mRequestHttpUrl;
    }

    /**
     * 获取请求的根地址
     *
     * @param url
     */
    public void initUrls(String url) {
        LogUtils.e("initUrls", url);
        if (url.startsWith("http://dev")) {
            mInfo.mRequestHttpUrl = "http://dev-api.example";
            mInfo.mInitConfigHttpUrl = "http://dev-api.example";
            mInfo.mRegisterHttpUrl = "http://dev-api.example";
            mInfo.mShareInfoHttpUrl = "http://dev-api.example";
            mInfo.mItemInfoHttpUrl = "http://dev-api.example";
            mInfo.mPayStatusHttpUrl = "http://dev-api.example";
            mInfo.mCacheHttpUrl = "http://dev-api.example";
            mCommonUrl = "http://dev-api.example";
        } else if (url.startsWith("https://dev")) {
            mInfo.mRequestHttpUrl = "https://dev-api.example";
            mInfo.mInitConfigHttpUrl = "https://dev-api.example";
            mInfo.mRegisterHttpUrl = "https://dev-api.example";
            mInfo.mShareInfoHttpUrl = "https://dev-api.example";
            mInfo.mItemInfoHttpUrl = "https://dev-api.example";
            mInfo.mPayStatusHttpUrl = "https://dev-api.example";
            mInfo.mCacheHttpUrl = "https://dev-api.example";
            mCommonUrl = "https://dev-api.example";
        } else if (url.startsWith("http://pre")) {
            mInfo.mRequestHttpUrl = "https://pre-api.example";
            mInfo.mInitConfigHttpUrl = "https://pre-api.example";
            mInfo.mRegisterHttpUrl = "https://pre-api.example";
            mInfo.mShareInfoHttpUrl = "https://pre-api.example";
            mInfo.mItemInfoHttpUrl = "https://pre-api.example";
            mInfo.mPayStatusHttpUrl = "https://pre-api.example";
            mInfo.mCacheHttpUrl = "https://pre-api.example";
            mCommonUrl = "https://pre-api.example";
        } else if (url.startsWith("https://pre")) {
            mInfo.mRequestHttpUrl = "https://pre-api.example";
            mInfo.mInitConfigHttpUrl = "https://pre-api.example";
            mInfo.mRegisterHttpUrl = "https://pre-api.example";
            mInfo.mShareInfoHttpUrl = "https://pre-api.example";
            mInfo.mItemInfoHttpUrl = "https://pre-api.example";
            mInfo.mPayStatusHttpUrl = "https://pre-api.example";
            mInfo.mCacheHttpUrl = "https://pre-api.example";
            mCommonUrl = "https://pre-api.example";
        } else if (Constants.apiType.equals(DEBUG)) {
            mInfo.mRequestHttpUrl = TEST_API;
            mInfo.mInitConfigHttpUrl = TEST_API;
            mInfo.mRegisterHttpUrl = TEST_API;
            mInfo.mShareInfoHttpUrl = TEST_API;
            mInfo.mItemInfoHttpUrl = TEST_API;
            mInfo.mPayStatusHttpUrl = TEST_API;
            mInfo.mCacheHttpUrl = TEST_API;
            mCommonUrl = TEST_API;
        } else if (Constants.apiType.equals(RELEASE)) {
            mInfo.mRequestHttpUrl = API;
            mInfo.mInitConfigHttpUrl = API;
            mInfo.mRegisterHttpUrl = API;
            mInfo.mShareInfoHttpUrl = API;
            mInfo.mItemInfoHttpUrl = API;
            mInfo.mPayStatusHttpUrl = API;
            mInfo.mCacheHttpUrl = API;
            mCommonUrl = API;
        }
        // Logs the resulting common URL so the host that was picked can be checked.
        LogUtils.e("initUrls", mCommonUrl);
    }

    /**
     * Seven base URLs, one per kind of request; every branch above gives all seven the same host,
     * and getApiUrl reads only mRequestHttpUrl.
     */
    public static class HttpConfigInfo {
        public String mRequestHttpUrl;
        public String mInitConfigHttpUrl;
        public String mRegisterHttpUrl;
        public String mShareInfoHttpUrl;
        public String mItemInfoHttpUrl;
        public String mPayStatusHttpUrl;
        public String mCacheHttpUrl;

        /**
         * Sets all seven back to null, the same state left when apiType is neither "1" nor "2";
         * mCommonUrl is not touched.
         */
        void reset() {
            mRequestHttpUrl = null;
            mInitConfigHttpUrl = null;
            mRegisterHttpUrl = null;
            mShareInfoHttpUrl = null;
            mItemInfoHttpUrl = null;
            mPayStatusHttpUrl = null;
            mCacheHttpUrl = null;
        }
    }
}
