/*
 * Hosts a shared WebView under a title bar and loads a URL taken from a lebz deep link, an intent
 * extra or an error-retry URL. It binds to LBZManagerService, which can force reloads, show or
 * dismiss a loading dialog and trigger login once connected. The WebView clients route navigation:
 * http, https and lebz links go through JsBridge.decodeUrl, other schemes go to an external
 * activity, and some links open through the Kepler SDK. Methods marked @BindMethod are called by
 * page script with this activity as context and a JSON string; they set title styling, jump in
 * history, or switch on the pause and resume callbacks that onPause and onResume later send. Back
 * handling chooses between WebView history, a home URL and an exit dialog, based on
 * Constants.ticket and the flags set during navigation.
 */
package com.le.lebz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.le.lebz.R;
import com.le.lebz.api.BindInject;
import com.le.lebz.api.LbzApi;
import com.le.lebz.base.BaseActivity;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.bridge.JsBridge;
import com.le.lebz.bridge.annotation.BindMethod;
import com.le.lebz.common.Constants;
import com.le.lebz.dialog.AlertDialog;
import com.le.lebz.dialog.ExitAlertDialog;
import com.le.lebz.dialog.LoadingDialog;
import com.le.lebz.service.LBZManagerService;
import com.le.lebz.user.UserManager;
import com.le.lebz.util.CrashHandler;
import com.le.lebz.util.LogCatHelper;
import com.le.lebz.util.LogUtils;
import com.le.lebz.util.NetUtils;
import com.le.lebz.util.StatusBarUtil;
import com.le.lebz.util.UrlUtils;
import com.le.lebz.widget.ImageTextLayout;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    /**
     * Assigned from LbzApi.getLbzWebView, but initWebView adds LbzApi.mApplicationWebView to the
     * layout, so the clients set here only drive the visible view when both refer to the same
     * instance.
     */
    public WebView mWebView;
    /**
     * Full-size params with a top margin the height of the title bar; showErrorPage and
     * hideErrorPage reuse them so the swapped views sit in the same place, and they stay null if
     * parent was not found.
     */
    private FrameLayout.LayoutParams lp;
    public ImageTextLayout titlebar;
    public LBZManagerService service;
    public FrameLayout parent;
    /**
     * Set by page script through registerPause and registerResume; when true, onPause and onResume
     * send a callback named after the lifecycle event back to the page.
     */
    public boolean needPostPause = false;
    public boolean needPostResume = false;
    /**
     * url is the normal target; errorUrl is a retry target that loadUrl prefers whenever it is
     * non-empty.
     */
    private String url;
    private String errorUrl;
    /**
     * Recomputed on every http or https navigation from a backToLbzHome=1 query parameter; when
     * true, back goes to the home URL instead of WebView history.
     */
    public boolean isBackToLbzHome = false;
    /**
     * While true, the next history update or page finish wipes WebView history so the loaded page
     * becomes the first entry, then the flag is reset; it is re-armed from each intent (default
     * true).
     */
    private boolean isClearHistory = true;
    private LoadingDialog loadingDialog;
    public boolean isBackShowDialog = false;
    /**
     * Filled from query parameters by backShowDialogUrl and shown by showBackDialog.
     */
    private String interruptTitle, interruptYesText, interruptNoText, interruptCo;
    /**
     * Set once back handling has loaded the home URL; after that, back steps through history
     * instead of loading home again.
     */
    public boolean isGoHomeUrl = false;
    /**
     * Lets onResume skip the reload on the first resume after creation, when the page has only
     * just been loaded.
     */
    public boolean isFirstLoad = true;
    /**
     * Binding is asynchronous, so service stays null until onServiceConnected runs; the callbacks
     * registered there let the service reload the page and drive the loading dialog.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LbzApi.isServiceRunning = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LbzApi.isServiceRunning = true;
            LBZManagerService.WebViewBinder webBinder = (LBZManagerService.WebViewBinder) binder;
            service = webBinder.getService();
            if (service != null) {
                service.registerInterface(new LBZManagerService.RefreshLoad() {
                    @Override
                    public void refresh(String url) {
                        // Storing the URL as errorUrl makes loadUrl choose it over url; for
                        // example refresh("X") loads X even when url holds another page.
                        errorUrl = url;
                        loadUrl();
                    }
                });
                service.registerLoadingDialog(new LBZManagerService.LoadingDialogInterface() {
                    @Override
                    public void show() {
                        // Each show creates a fresh dialog; dissmiss nulls the reference, so a
                        // second dissmiss does nothing.
                        loadingDialog = new LoadingDialog(mContext);
                        loadingDialog.show();
                    }

                    @Override
                    public void dissmiss() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
            // Runs even when getService returned null, so login is attempted whenever an access
            // token exists.
            initTicket();
        }

    };
    /**
     * Passed unchanged to every Kepler openAppWebViewPage call made by openJD.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * Used by mOpenAppAction to post status handling onto the thread that created the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Last status reported through mOpenAppAction; 0 until the first report.
     */
    private int mStatus = 0;

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setAndroidNativeLightStatusBar(this, true);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_web_view);
        // parent and titlebar must exist before initWebView, which adds the WebView into parent
        // and attaches click listeners to the title bar.
        parent = (FrameLayout) findViewById(R.id.rl_parent);
        titlebar = (ImageTextLayout) findViewById(R.id.titlebar_layout);
        initWebView();
        Intent intent = getIntent();
        // initData starts a load, so it needs the WebView and its clients from initWebView.
        initData(intent);
        initService();
        // Runs after the first load has already started; if this instance was launched from the
        // launcher into an existing task, it finishes and the task already running stays in front.
        homeProcess();
        // The storage permission check, and with it crash and logcat capture, only run in debug
        // builds.
        if (Constants.DEBUG) {
            verifyStoragePermissions(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        errorUrl = null;
        initData(intent);
        LogUtils.d("onNewIntent......");

    }

    private void initData(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            LogUtils.d("get data uri: " + uri);
            String scheme = uri.getScheme();
            String path = uri.getPath();
            // Scheme and path must both match; the host part of the link is ignored.
            if ("lebz".equals(scheme)
                    && "/open".equals(path)) {
                url = uri.getQueryParameter("url");
                LogUtils.d("get data url is" + url);
            }
        }
        errorUrl = intent.getStringExtra("errorUrl");
        LogUtils.d("errorUrl is " + errorUrl);
        if (TextUtils.isEmpty(errorUrl) && intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }
        // Defaults to true, so each new intent clears the back stack once its page loads unless
        // the sender passes false.
        isClearHistory = intent.getBooleanExtra("isClearHistory", true);
        loadUrl();
    }

    /**
     * Chooses errorUrl when it is non-empty, otherwise url; the else branch also turns an empty
     * errorUrl into null.
     */
    public void loadUrl() {
        String loadUrl = null;
        if (!TextUtils.isEmpty(errorUrl)) {
            loadUrl = errorUrl;
        } else {
            loadUrl = url;
            errorUrl = null;
        }
        LogUtils.e("loadUrl", loadUrl);
        mWebView.loadUrl(loadUrl);
    }

    private void initService() {
        Intent service = new Intent(mContext, LBZManagerService.class);
        bindService(service, connection, BIND_AUTO_CREATE);
    }

    private void homeProcess() {
        LogUtils.d("webview isTaskRoot");
        if (!isTaskRoot()) {
            // 当有一个MAIN action的时候，就足以判断当前的activity不是被拉起的
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes WebView processing paused in onPause before any script or reload is sent to it.
        mWebView.onResume();
        CallBack callBackResume = new CallBack();
        if (needPostResume) {
            BindInject.getSingleInstance(mContext).callBack(callBackResume.getString(), "onResume");
        }
        if (mWebView != null) {
            // Clears the page's window.doingLogin flag on every resume.
            mWebView.loadUrl("javascript:window.doingLogin = null");
            LogUtils.d("call js doingLogin = null");
        }
        // 因为要用webview的前后退，所以resume和reload没办法调和，每次resume都去reload即可解决
        if (!TextUtils.isEmpty(Constants.ticket) && !isFirstLoad) {
            LogUtils.e(" mWebView.reload()");
            mWebView.reload();
        }
        isFirstLoad = false;

    }

    /**
     * Called by page script. With source "app" it calls LbzApi.playGame with LbzApi.pageUrl; any
     * other or missing source logs in again only when an access token is present. Malformed JSON
     * is printed and ignored.
     */
    @BindMethod(fun = "fun_reGrant")
    public void reGrant(final Context context, String data) {
        try {
            LogUtils.e("reGrant", data);
            JSONObject jsonObject = new JSONObject(data);
            String source = jsonObject.optString("source");
            if ("app".equals(source)) {
                LbzApi.playGame(LbzApi.pageUrl);
            } else {
                WebViewActivity activity = (WebViewActivity) context;
                if (activity != null && !TextUtils.isEmpty(Constants.accessToken)) {
                    LBZManagerService.login();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by page script. A switch value of 1 turns the pause callback on; any other value, or
     * a missing key (optInt gives 0), turns it off. Malformed JSON leaves the flag unchanged.
     */
    @BindMethod(fun = "onPause")
    public void registerPause(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int need = object.optInt("switch");
            LogUtils.d("switch value==" + need);
            WebViewActivity activity = (WebViewActivity) context;
            if (activity != null) {
                if (need == 1) {
                    activity.needPostPause = true;
                } else {
                    activity.needPostPause = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as registerPause for the resume callback: 1 turns it on, anything else turns it
     * off.
     */
    @BindMethod(fun = "onResume")
    public void registerResume(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int need = object.optInt("switch");
            WebViewActivity activity = (WebViewActivity) context;
            if (need == 1) {
                activity.needPostResume = true;
            } else {
                activity.needPostResume = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d("webview onPause");
        LogUtils.d("webview needPostPause===" + needPostPause);
        // Pauses WebView processing, then tells the page about the pause if it asked for it.
        mWebView.onPause();
        CallBack callBackPause = new CallBack();
        if (needPostPause) {
            BindInject.getSingleInstance(mContext).callBack(callBackPause.getString(), "onPause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * function describe: 有token时触发第三方登录
     */
    private void initTicket() {
        LogUtils.d("init ticket");
        if (!TextUtils.isEmpty(Constants.accessToken)) {
            LBZManagerService.login();
            LogUtils.d("third login.......");
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        mWebView = LbzApi.getLbzWebView();
        if (parent != null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The margin keeps the WebView below the title bar, which shares the same FrameLayout.
            lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.pickerview_topbar_height);
            parent.addView(LbzApi.mApplicationWebView, lp);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    // Removes every double-quote character from the page title before it is shown.
                    String newTitle = title.replace("\"", "").replace("\"", "");
                    titlebar.setMiddleText(newTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.d("new progress is " + newProgress);

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 设置分享按键为隐藏状态
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d("onPageStarted");
                // The share button is hidden at the start of each page, so a share button shown
                // for one page does not carry over to the next.
                titlebar.getShareView().setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Together with the same check in onPageFinished, this clears history once, at
                // whichever of the two callbacks comes first after a new intent.
                if (isClearHistory) {
                    LogUtils.d("doUpdateVisitedHistory.......");
                    isClearHistory = false;
                    mWebView.clearHistory();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("js call url is " + url);
                LogUtils.e("shouldOverrideUrlLoading", url);
                // Only web URLs update isBackToLbzHome; lebz links and other schemes keep the
                // previous value.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    isBackToLbzHome = backToLbzHomeUrl(url);
                }
                // Every URL goes through the bridge first; the result tells whether the bridge
                // took over the navigation.
                boolean flag = JsBridge.getSingleInstance(mContext).decodeUrl(url, view);
                // Opens the link through the Kepler SDK only when entering such a URL from a page
                // outside that domain; routing below still runs and decides whether the WebView
                // loads it too.
                if (url.contains("jd.com") && !mWebView.getUrl().contains("jd.com")) {
                    openJD(url);
                }
                // For these URLs, returning true stops the WebView load because the bridge handled
                // it, and false lets the WebView load it normally.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("lebz://")
                        || url.contains("jd.com")) {
                    if (flag) {
                        return true;
                    }
                    return false;
                } else {
                    // 不是我们业务的url，是别的业务的，给外面去处理
                    try {
                        LogUtils.d("decodeUrl is " + url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The custom error page replaces the WebView only when there is no network at all;
                // other load errors are left to the WebView.
                if (!NetUtils.isNetworkAvailable(mContext)) {
                    LogUtils.d("network is not avliable");
                    showErrorPage();
                    LogUtils.d("error url is" + url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Updates the close button once the page has finished, since canGoBack reflects
                // the new history only at this point.
                setTitleBack();
                String title = view.getTitle();
                if (title != null) {
                    String newTitle = title.replace("\"", "").replace("\"", "");
                    titlebar.setMiddleText(newTitle);
                }
                // Saves the cookies of every finished page through the service's static helper.
                LBZManagerService.saveCookies(LbzApi.mApplicationContext, url);

                if (isClearHistory) {
                    mWebView.clearHistory();
                    LogUtils.d("clear history");
                    isClearHistory = false;
                }
                super.onPageFinished(view, url);
                LogUtils.e("onPageFinished", "url=" + view.getUrl());
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String s1, String s2, String s3, long l) {
                LogUtils.d("onDownloadStart", url + "----"
                        + s1 + "----" + s2 + "----" + s3 + "----" + l);
                // Downloads are not handled in the WebView; the URL is passed to whichever app
                // handles a browsable VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        });
        // The title-bar back arrow follows the same path as the hardware back key.
        titlebar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClickEvent();
            }
        });
        titlebar.getCloseText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAppDialog();
            }
        });
        // Share only works when LbzApi.mShareCallBack is set; it passes the share data held in
        // Constants with three channel names and marks the share as coming from the menu.
        titlebar.getShareView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("onClick menu share.......");
                if (LbzApi.mShareCallBack != null) {
                    LbzApi.mShareCallBack.doShare(WebViewActivity.this, parent, Constants.shareData, "wxTimeline", "wxFriend", "weibo");
                    Constants.isMenuShare = true;
                    LogUtils.d("open menu share.......");
                }
            }
        });

    }

    /**
     * True only when the backToLbzHome query parameter equals "1"; for example ?backToLbzHome=1
     * gives true, while =0 or no parameter gives false.
     */
    private boolean backToLbzHomeUrl(String url) {
        String result = UrlUtils.getValueByName(url, "backToLbzHome");
        boolean boo = false;
        if (!TextUtils.isEmpty(result) && result.equals("1")) {
            boo = true;
            LogUtils.d("backToLbzHome === " + result);
        }
        return boo;
    }

    /**
     * Same "1" test on backInterrupt; on a match it also stores the four interrupt texts from the
     * same URL for showBackDialog.
     */
    private boolean backShowDialogUrl(String url) {
        String result = UrlUtils.getValueByName(url, "backInterrupt");
        boolean boo = false;
        if (!TextUtils.isEmpty(result) && result.equals("1")) {
            boo = true;
            interruptTitle = UrlUtils.getValueByName(url, "interruptTitle");
            interruptYesText = UrlUtils.getValueByName(url, "interruptYesText");
            interruptNoText = UrlUtils.getValueByName(url, "interruptNoText");
            interruptCo = UrlUtils.getValueByName(url, "interruptCo");
            LogUtils.d("backShowDialog === " + result + "---" + interruptTitle + "---" + interruptYesText + "---"
                    + interruptNoText + "---" + interruptCo);
        } else {
            LogUtils.d("backShowDialog === " + result);
        }
        return boo;
    }

    private void exitAppDialog() {
        final ExitAlertDialog dialog = new ExitAlertDialog(mContext);

        // The OK view only closes the dialog and keeps the activity; the cancel view closes it and
        // finishes the activity.
        dialog.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Uses whatever interrupt texts were stored by the last matching backShowDialogUrl call.
     */
    private void showBackDialog() {
        AlertDialog alertDialog = new AlertDialog(mContext);
        alertDialog.setBackData(interruptTitle, interruptCo, interruptYesText, interruptNoText);
        alertDialog.show();
    }

    /**
     * 设置行首返回按钮显示状态
     */
    private void setTitleBack() {
        // The close button is shown only while there is history to go back through.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                titlebar.getCloseText().setVisibility(View.VISIBLE);
            } else {
                titlebar.getCloseText().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by page script to style the title bar. Every key is optional: missing ones become
     * empty strings and are passed to the title bar as they are. Malformed JSON throws
     * JSONException to the caller.
     */
    @BindMethod(fun = "fun_setWebview")
    public void setTitle(Context context, String data) throws JSONException {
        LogUtils.e("setTitle", data);
        JSONObject jsonObject = new JSONObject(data);
        String title = jsonObject.optString("title");
        String bgColor = jsonObject.optString("bg");
        String bgTitleIcon = jsonObject.optString("themes");
        String backIcon = jsonObject.optString("backIcon");
        String closeIcon = jsonObject.optString("closeIcon");
        String textColor = jsonObject.optString("textColor");
        String shareIcon = jsonObject.optString("shareIcon");

        WebViewActivity activity = (WebViewActivity) context;
        if (activity != null) {
            activity.titlebar.setMiddleText(title);
            activity.titlebar.setMiddleTextColor(textColor);
            activity.titlebar.setLayoutColor(activity, bgColor);
            activity.titlebar.setLayoutIcon(activity, backIcon, closeIcon, shareIcon, bgTitleIcon);
        }
    }

    /**
     * Jumps to the history entry whose URL exactly equals "url". The scan runs from the last entry
     * down to 0 and keeps overwriting the match, so the oldest match wins. Example: size 5,
     * current index 4, matches at 1 and 3 give previousIndex 1 and goBackOrForward(1 - 4 = -3).
     * Forward entries are scanned too, so the offset can be positive. Returns {"status":false}
     * when nothing matches.
     */
    @BindMethod(fun = "fun_backToUrl")
    public String backToUrl(Context context, String data) throws JSONException {
        LogUtils.d(data);
        WebViewActivity activity = (WebViewActivity) context;
        JSONObject jsonObject = new JSONObject(data);
        String url = jsonObject.optString("url");
        WebBackForwardList forwardList = activity.mWebView
                .copyBackForwardList();
        int size = forwardList.getSize();
        int back = forwardList.getCurrentIndex();
        Integer previousIndex = null;

        for (int i = size - 1; i >= 0; i--) {
            String tempurl = forwardList.getItemAtIndex(i).getUrl();
            LogUtils.d("url: " + tempurl + i);
            if (url.equals(tempurl)) {
                back = i;
                previousIndex = back;
                LogUtils.d("backi: " + previousIndex);
            }
        }
        if (previousIndex == null) {
            CallBack failBack = new CallBack();
            failBack.addKeyValue("status", false);
            return failBack.getString();
        }
        LogUtils.d("web going "
                + String.valueOf(previousIndex
                - forwardList.getCurrentIndex()));

        activity.mWebView
                .goBackOrForward(previousIndex
                        - forwardList
                        .getCurrentIndex());

        CallBack callBack = new CallBack();
        callBack.addKeyValue("status", true);
        return callBack.getString();
    }

    /**
     * Reports status true to the page in both cases, then goes back one page or, with no history,
     * finishes the activity.
     */
    @BindMethod(fun = "fun_WebviewBack")
    public void setWebviewBack(Context context, String data) throws JSONException {
        LogUtils.d(data);
        WebViewActivity activity = (WebViewActivity) context;
        if (activity.mWebView.canGoBack()) {
            activity.mWebView.goBack();
            CallBack callBack = new CallBack();
            callBack.addKeyValue("status", true);
            BindInject.getSingleInstance(context).callBack(callBack.getString(),
                    "fun_WebviewBack");
        } else {
            CallBack callBack = new CallBack();
            callBack.addKeyValue("status", true);
            BindInject.getSingleInstance(context).callBack(callBack.getString(),
                    "fun_WebviewBack");
            WebViewActivity.this.finish();
        }

    }

    /**
     * function describe: 重写onKeyDown方法，返回键交给onBackClickEvent处理并直接return true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClickEvent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * function describe: 处理返回键，回退或者回到初始界面
     */
    public void onBackClickEvent() {
        if (!TextUtils.isEmpty(Constants.ticket)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            String currentUrl = "";
            if (!TextUtils.isEmpty(mWebView.getUrl())) {
                currentUrl = Uri.decode(mWebView.getUrl());
            }
            boolean backToLbzHome = isBackToLbzHome;
            boolean goHomeUrl = isGoHomeUrl;
            if (mWebView.canGoBack() && !backToLbzHome && !goHomeUrl) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                String homeUrl = UserManager.getUserManager(this).getLbzHomeUrl();
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("?")) {
                    currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
                }
                LogUtils.d("onBackClickEvent_lbz_home_url", homeUrl + "----" + currentUrl);
                if (!TextUtils.isEmpty(homeUrl)
                        && !currentUrl.equals(homeUrl)) {
                    if (isGoHomeUrl && mWebView.canGoBack()
                            && !currentUrl.equals(homeUrl)) {
                        mWebView.goBack();
                    } else {
                        isGoHomeUrl = true;
                        mWebView.loadUrl(homeUrl);
                    }
                } else {
                    // 跳出提示框，确认是否退出程序
                    exitAppDialog();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The service's receivers are unregistered before unbinding, while service is still
        // reachable.
        if (service != null) {
            service.unBatterRegister(mContext);
            service.unNetRegister(mContext);
        }

        // connection is set when the field is created and never reassigned, so unbinding always
        // runs.
        if (connection != null) {
            unbindService(connection);
        }
        LbzApi.isServiceRunning = false;
        isClearHistory = true;
        errorUrl = null;
        // The shared WebView is blanked so it no longer shows this page, and history is cleared
        // 1000 ms later so the about:blank navigation has time to commit first.
        mWebView.loadUrl("about:blank");
        if (mWebView != null) {
            // 延时1秒后清理历史
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.clearHistory();
                    }
                }
            }, 1000);
            if (parent != null) {
                // Removing the WebView from this layout frees it to be attached to another parent,
                // since a view that already has a parent cannot be added elsewhere.
                parent.removeAllViews();
            }
        }
        if (titlebar != null) {
            titlebar.stopBubbleAnim();
        }
        super.onDestroy();
    }

    /**
     * Request code that onRequestPermissionsResult matches; the crash handler starts right away if
     * write access is already granted, otherwise only after the user grants it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static void verifyStoragePermissions(Activity activity) {
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity,
                        PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                initCrashHandler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                // Only the first result is checked, which belongs to the first entry of
                // PERMISSIONS_STORAGE.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCrashHandler();
                    LogUtils.d("request permissionsResult");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs CrashHandler and starts logcat capture to external storage, both with the
     * application context.
     */
    private static void initCrashHandler() {
        CrashHandler.getInstance().init(LbzApi.mApplicationContext);
        LogCatHelper.getInstance(LbzApi.mApplicationContext, "/sdcard/LeBzLog/log/")
                .start();
    }

    /**
     * Creates the error view on first use and adds it only if it has no parent, so repeated
     * network errors do not add it twice; the WebView is then taken out of the layout.
     */
    protected void showErrorPage() {
        initErrorPage();
        if (mErrorView.getParent() == null) {
            parent.addView(mErrorView, lp);
        }
        parent.removeView(mWebView);
    }

    /**
     * Reverses showErrorPage by putting the WebView back with the same params and removing the
     * error view.
     */
    protected void hideErrorPage() {
        parent.addView(mWebView, lp);
        parent.removeView(mErrorView);
    }

    private View mErrorView;

    /**
     * The retry button restores the WebView and reloads with isClearHistory off, so the retry does
     * not wipe the existing history.
     */
    protected void initErrorPage() { // 初始化自定义页面
        if (mErrorView == null) {
            mErrorView = View.inflate(mContext, R.layout.network_exception, null);
            ((LinearLayout) mErrorView.findViewById(R.id.network_exception_retry))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideErrorPage();
                            isClearHistory = false;
                            mWebView.reload();
                        }
                    });
        }
    }

    /**
     * Receives status reports from the Kepler open call and posts them through mHandler, where the
     * status is stored in mStatus and logged by category.
     */
    OpenAppAction mOpenAppAction = new OpenAppAction() {

        @Override
        public void onStatus(final int status, final String url) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.e("Kepler", "url=" + url + "----status="
                            + status);
                    mStatus = status;
                    if (status == 1) {// 开始状态未必一定执行
                        LogUtils.e("Kepler", status + "开始状态未必一定执");
                    } else {
                        LogUtils.e("Kepler", status + "mKelperTask = null");
                    }
                    if (status == 0) {// 成功
                        LogUtils.e("Kepler", status + "呼京东成功");
                    } else if (status == 3) {// 未安装京东
                        LogUtils.e("Kepler", status + "未安装京东");
                    } else if (status == 4) {// 不在白名单中
                        LogUtils.e("Kepler", status + "不在白名单");
                    } else if (status == 2) {
                        LogUtils.e("Kepler", status + "协议错误");
                    } else if (status == -1100) {
                        LogUtils.e("Kepler", status + "网络异常+");
                    }
                }
            });
        }

    };

    /**
     * Opens the URL through the Kepler web view service with the shared attach parameter,
     * reporting results to mOpenAppAction.
     */
    private void openJD(String url) {
        KeplerApiManager.getWebViewService().openAppWebViewPage(mContext, url,
                mKeplerAttachParameter, mOpenAppAction);
    }

}
