/*
 * Opens a URL in a JavaScript-enabled WebView under a title bar, with non-web schemes sent out
 * through BridgeWebViewClient. start builds the intent. initView reads the two extras, sets the
 * fixed title or lets the chrome client fill in the page's title, and loads the URL. Back first
 * walks the WebView history, and the WebView is destroyed before the activity's own teardown.
 */
package com.draretec.voice.baselib.h5

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.widget.TitleLayout

/**
 * The plain web screen (/base/SyWebActivity): agreements, about pages, launch and message links.
 * Extras base_web_url and base_web_title; an empty title shows the page's own title.
 */
@Route(path = "/base/SyWebActivity")
class SyWebActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, SyWebActivity::class.java)
            intent.putExtra("base_web_url", url)
            intent.putExtra("base_web_title", title)
            // Starting an activity from a non-activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val mWebView by lazy { findViewById<WebView>(R.id.base_web_view) }
    private val mTitleLayout by lazy { findViewById<TitleLayout>(R.id.base_web_title_view) }

    override fun provideLayout() = R.layout.base_activity_web

    override fun initView() {
        val title = intent.getStringExtra("base_web_title")
        mTitleLayout.setTitle(title ?: "")
        mTitleLayout.setOnLeftClickListener { onBackPressed() }
        mWebView.settings.javaScriptEnabled = true
        mWebView.webViewClient = BridgeWebViewClient(this)
        mWebView.webChromeClient = object : WebChromeClient() {
            // title was captured from the intent, so a non-empty extra wins over every title the
            // page reports.
            override fun onReceivedTitle(view: WebView?, s: String?) {
                if (title.isNullOrEmpty()) mTitleLayout.setTitle(s ?: "")
            }
        }
        // A missing URL extra loads an empty string.
        mWebView.loadUrl(intent.getStringExtra("base_web_url") ?: "")
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }
}
