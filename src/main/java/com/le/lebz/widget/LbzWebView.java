/*
 * WebView subclass that applies one fixed set of settings when it is built. It turns on JavaScript
 * and DOM storage, a wide viewport with overview zoom, and pinch zoom without on-screen controls.
 * It also allows file access and script-opened windows, sets UTF-8 as the default encoding and
 * appends a client tag to the user agent.
 */
package com.le.lebz.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.le.lebz.common.Constants;

public class LbzWebView extends WebView {

    public LbzWebView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LbzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, 0);
    }

    public LbzWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, 0);
    }

    /**
     * The first three constructors run init; this one and the privateBrowsing one keep the
     * platform's default settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LbzWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LbzWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }


    private void init(Context context, Object attrs, int defStyleAttr) {
        WebSettings mWebSettings = getSettings();
        //开启硬件加速
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //支持js
        mWebSettings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        mWebSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        //支持缩放，隐藏缩放控件
        mWebSettings.setSupportZoom(true);
        // Built-in zoom enables pinch gestures, while hiding the display controls keeps the
        // on-screen zoom buttons off.
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);

        // LOAD_DEFAULT serves cached resources according to their HTTP cache headers and fetches
        // from the network when they are stale.
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许访问文件
        mWebSettings.setAllowFileAccess(true);
        //允许JS自动打开新窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);

        mWebSettings.setDefaultTextEncodingName("utf-8");

        String userAgent = mWebSettings.getUserAgentString();
        // Pages can tell which client they run in: " draretec v1.0.0" when Constants.ticket is set,
        // else " lbzclient v1.0.0". The tag is chosen once, at construction.
        userAgent += (TextUtils.isEmpty(Constants.ticket) ? " lbzclient v1.0.0": " draretec v1.0.0");
        mWebSettings.setUserAgentString(userAgent);

        // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images load as soon as the page requests them.
        mWebSettings.setBlockNetworkImage(false);

    }
}
