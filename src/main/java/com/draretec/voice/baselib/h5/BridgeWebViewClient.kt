/*
 * Sends each navigation either to the WebView itself or out to the system. A null or http(s) URL
 * returns false, so the WebView loads it; every other URL becomes an ACTION_VIEW intent, and true
 * is returned.
 */
package com.draretec.voice.baselib.h5

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draretec.voice.baselib.util.LogUtils2

/**
 * The WebViewClient of the app's H5 pages: http(s) pages load in the same view; other schemes
 * (tel:, weixin:, app deep links) go to the app that handles them, when there is one.
 */
class BridgeWebViewClient(private val activity: Activity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false
        }
        // startActivity throws when no app handles the scheme. The error is logged and true is
        // still returned, so the WebView never tries to load the URL and the current page stays.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            LogUtils2.e("BridgeWebViewClient", "no app for $url")
        }
        return true
    }
}
