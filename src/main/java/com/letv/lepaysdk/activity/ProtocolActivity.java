/*
 * Shows a WebView whose client watches each navigation. A URL that starts with the notify prefix
 * is taken as the channel's return: the activity finishes with the payment number it was started
 * with, and every other URL loads normally.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page of the cashier: a protocol (title, key_url) or a channel's pay page (key_page_title,
 * key_url). When the pay page goes on to key_page_notify, the page the channel returns to, it
 * closes with RESULT_OK and the payment's number (key_lepay_payment_no), which the cashier then
 * checks.
 */
public class ProtocolActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A non-empty "title" wins; otherwise key_page_title is used.
        setTitle(TextUtils.isEmpty(title) ? intent.getStringExtra("key_page_title") : title);
        final String notify = intent.getStringExtra("key_page_notify");
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the notify URL with a query string appended still
                // counts. An empty notify never matches.
                if (!TextUtils.isEmpty(notify) && url.startsWith(notify)) {
                    Intent data = new Intent();
                    // The payment number comes from the starting intent, not from the URL.
                    data.putExtra("key_lepay_payment_no", intent.getStringExtra("key_lepay_payment_no"));
                    setResult(RESULT_OK, data);
                    finish();
                    // Returning true keeps the WebView from loading the notify page itself.
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        // The client is set before loading, so a redirect on the first load is caught too.
        webView.loadUrl(intent.getStringExtra("key_url"));
    }
}
