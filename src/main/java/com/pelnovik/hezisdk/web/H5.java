/*
 * Shows one web page in an activity under a 48 dp title bar built in code. onCreate loads the
 * intent's url into a WebView and copies each page title into the bar. Back steps through the
 * WebView's history before closing the screen. onDestroy tells the static listener the page is
 * finished and then destroys the WebView. urlHandler and listener are static, so every instance
 * shares them.
 */
package com.pelnovik.hezisdk.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.core.SdkCore;
import com.pelnovik.hezisdk.utils.DeviceUtils2;

/**
 * The SDK's page (extra "url") under a title bar with a back button and the page's title.
 * The bar takes the looks the host put in its HzSdkBean, which SdkCore keeps under its offset and size
 * names: offsetX the back icon (a drawable id), offsetY the bar colour, height the title colour; 0
 * leaves a default.
 */
public class H5 extends Activity {

    /** Asked before the SDK opens a page it got from the token request: false takes the URL over. */
    public interface UrlHandler {
        boolean onOpenUrl(Context context, String url);
    }

    public static UrlHandler urlHandler;
    /** The listener of the request that opened the page; told when the page closes. */
    public static SdkListener listener;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout bar = new FrameLayout(this);
        // A colour value of exactly 0, transparent black, reads as unset and gives white instead.
        bar.setBackgroundColor(SdkCore.offsetY != 0 ? SdkCore.offsetY : Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils2.dp2px(48)));

        ImageView back = new ImageView(this);
        // With no drawable id set, the platform's close icon stands in as the back icon.
        back.setImageResource(SdkCore.offsetX != 0 ? SdkCore.offsetX : android.R.drawable.ic_menu_close_clear_cancel);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back button is a 48 dp square on the bar's left, the default top-start gravity of a
        // FrameLayout child.
        bar.addView(back, new FrameLayout.LayoutParams(DeviceUtils2.dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView title = new TextView(this);
        title.setTextColor(SdkCore.height != 0 ? SdkCore.height : Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // One line only, so a long page title cannot grow the fixed-height bar.
        title.setSingleLine(true);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        // A height of 0 with weight 1 gives the WebView all the space left under the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String url = getIntent().getStringExtra("url");
        // Without the extra the screen opens with an empty WebView and no title.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The back icon calls this too, so both step back through page history first and close
        // only at its start.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onWebViewFinish();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
