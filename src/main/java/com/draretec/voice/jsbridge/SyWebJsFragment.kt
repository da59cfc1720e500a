/*
 * Hosts a DWebView page in a fragment. The page's URL, title, room ID and top margin come from the
 * fragment arguments, and page scripts reach native code through DrareTecJsApi. initView sets up
 * the clients, back handling and the script object once, sets hasInited and calls start. start
 * runs again each time the fragment is shown after being hidden. Native results go back to the
 * page by handler name: rechargeCallback from onResume after a top-up, and loginCallback when an
 * EventBus LoginChangeEvent reports a login.
 */
package com.draretec.voice.jsbridge

import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.h5.BridgeWebViewClient
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

@Route(path = "/jsbridge/SyWebJsFragment")
class SyWebJsFragment : BaseFragment(){

    /**
     * Cleared in onResume once rechargeCallback has been sent, so each top-up leads to a single
     * callback.
     */
    var isGoRecharge = false
    var isGoLogin = false

    /**
     * Read from the base_web_room_id argument in start. getRoomId turns null into an empty string.
     */
    var mRoomID: String? = ""
    /**
     * Any non-empty value hides the title bar and is parsed as a top margin in dp. For example,
     * "50" gives a margin of dp2px(50f).
     */
    var mShowTitleMagin = ""

    //页面已经初始化过了
    var hasInited = false

    override fun provideLayout(): Int {
        return R.layout.sy_bridge_fragment_web
    }

    private val mWebView by lazy {
        findViewById2<RoundWebview>(R.id.bridge_web_view)
    }

    private val mRootView by lazy {
        findViewById2<RelativeLayout>(R.id.bridge_root)
    }

    private val bridge_title_back by lazy {
        findViewById2<LinearLayout>(R.id.bridge_title_back)
    }

    fun getRoomId(): String = mRoomID ?: ""

    /** A page opened the top-up: the page hears rechargeCallback when it is shown again. */
    fun handleOnVisibilityChangedToUser(goRecharge: Boolean) {
        isGoRecharge = goRecharge
    }

    private var mUrl: String? = ""

    private var mTitle: String? = ""

    val bridge_tv_title by lazy {
        findViewById2<TextView>(R.id.bridge_tv_title)
    }

    val bridge_title_layout by lazy {
        findViewById2<RelativeLayout>(R.id.bridge_title_layout)
    }

    /**
     * The WebView is torn down here, after onDestroyView. Any exception thrown by removeAllViews
     * or destroy is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            try {
                mWebView.removeAllViews()
                mWebView.destroy()
            } catch (ignore: Throwable) {

            }

        }
    }


    override fun onPause() {
        super.onPause()
        if (mWebView != null) {
            mWebView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mWebView != null) {
            mWebView.onResume()
        }

        // Focus is requested so the key listener below receives the hardware back key.
        mWebView.isFocusableInTouchMode = true
        mWebView.requestFocus()
        // Back steps through the web history first and leaves the screen only when there is none.
        // The listener returns true for every key, so every key event is consumed, including the
        // back ACTION_UP.
        mWebView.setOnKeyListener { _, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (mWebView.canGoBack()) {
                    LogUtils2.e("mWebView", "goBack()")
                    mWebView.goBack()
                } else {
                    mActivity.onBackPressed()
                }
            }
            true
        }

        if (isGoRecharge) {
            val jsonObject = JSONObject()
            jsonObject.put("err", 0)
            jsonObject.put("msg", "success")
            LogUtils2.e("mWebView", "rechargeCallback--${jsonObject}")
            // The page gets the JSON string {"err":0,"msg":"success"} as its only argument. Its
            // reply is only logged.
            mWebView.callHandler("rechargeCallback", arrayOf<Any>(jsonObject.toString()), OnReturnValue<String> { retValue ->
                LogUtils2.e("mWebView", "rechargeCallback--$retValue")
            })
            isGoRecharge = false
        }

    }


    /**
     * Runs on the main thread because it calls into the WebView. A logout (login false) sends
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        LogUtils2.e("mWebView", "onLoginChange---${loginEvent.login}")
        if (!loginEvent.login) {
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("err", 0)
        jsonObject.put("msg", "success")
        LogUtils2.e("mWebView", "loginCallback--${jsonObject}")
        mWebView.callHandler("loginCallback", arrayOf<Any>(jsonObject.toString()), OnReturnValue<String> { retValue ->
            LogUtils2.e("mWebView", "loginCallback--$retValue")
        })
    }


    override fun initView(rootView: View) {
        LogUtils2.e("mWebView", "initView")
        DWebView.setWebContentsDebuggingEnabled(false)
        EventBus.getDefault().register(this)

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, s: String?) {
                super.onReceivedTitle(view, s)
                // The page's own title is shown only when no base_web_title argument was given.
                // Otherwise the title set in start stays.
                if (TextUtils.isEmpty(mTitle)) {
                    bridge_tv_title.text = s
                }
            }
        }

        val settings = mWebView.settings
        // Fixed at 100 so the system font scale does not resize page text.
        settings.textZoom = 100

        mWebView.webViewClient = BridgeWebViewClient(mActivity)
        bridge_title_back.setOnClickListener {
            Log.e("bridge_title_back", "setOnLeftClickListener")
            if (mWebView.canGoBack()) {
                LogUtils2.e("mWebView", "goBack()")
                mWebView.goBack()
            } else {
                mActivity.onBackPressed()
            }
        }
        // A tap on the root layout that no child consumes closes the screen.
        mRootView.setOnClickListener {
            mActivity.onBackPressed()
        }
        // Registered with a null namespace, so page calls need no prefix. The API gets this
        // fragment, the title view and the web view.
        mWebView.addJavascriptObject(DrareTecJsApi(this,bridge_tv_title,mWebView), null)
        hasInited = true
        start()
    }

    /**
     * Rereads every argument on each call, so replaced arguments take effect the next time the
     * fragment is shown.
     */
    private fun start() {
        mUrl = arguments?.getString("base_web_url")
        mTitle = arguments?.getString("base_web_title")
        mRoomID = arguments?.getString("base_web_room_id")
        mShowTitleMagin = arguments?.getString("base_web_show_title_magin","")!!
        LogUtils2.e("SyWebJsFragment","$mUrl")
        // Only a URL that is present but empty shows the toast and goes back.
        if (mUrl != null && mUrl.isNullOrEmpty()) {
            ToastUtils2.show("未知URL，请稍后重试")
            mActivity.onBackPressed()
        }

        if(mShowTitleMagin.length>0){
            bridge_title_layout.visibility = View.GONE
            mWebView.setCornerRadii(30f,30f,0f,0f)
            try {
                // The cast needs the web view to sit in a RelativeLayout. A failed cast or a
                // non-numeric margin string is printed, and the existing layout params are kept.
                val marginParam = mWebView.layoutParams as RelativeLayout.LayoutParams
                marginParam.topMargin = DensityUtils.dp2px(mShowTitleMagin.toFloat())
                mWebView.layoutParams = marginParam
            }catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            bridge_title_layout.visibility = View.VISIBLE
            mWebView.setCornerRadii(0f,0f,0f,0f)
        }

        bridge_tv_title.text = mTitle
        // Clearing history before the load means back from the new page cannot reach a page from
        // an earlier showing.
        mWebView.clearHistory()
        mWebView.loadUrl(mUrl)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils2.d("onHiddenChanged  .. hidden = $hidden")
        // hasInited keeps start from running before initView has set up the web view and its
        // clients.
        if(!hidden && hasInited){
            start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }




}
