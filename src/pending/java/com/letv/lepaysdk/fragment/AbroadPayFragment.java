/*
 * Runs an abroad payment page in a WebView and turns the URLs it loads into a result for the host
 * AbroadPayActivity. getInstance stores the channel and start URL in the arguments, onCreate
 * unpacks them and creates the progress dialog, onCreateView builds the WebView, and onViewCreated
 * configures and loads it. Every resource URL the WebView loads goes to sendResult, which looks
 * for trade_result=success or trade_result=fail and calls callSDKSucc with the parsed price or
 * callFail. The progress dialog is shown when loading starts and dismissed on page finish or on
 * success.
 */
package com.letv.lepaysdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.MProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *  境外支付界面
 */
public class AbroadPayFragment extends Fragment {
    public static final String ChanelTAG = "ChanelTAG";
    public static final String POSTURLTAG = "POSTURLTAG";
    private MProgressDialog progressDialog;
    private WebView mWebView;
    private AbroadPayActivity context;
    private Channel channel;
    private String postUrl;

    public static Fragment getInstance(Channel channel, String url) {
        Fragment fragment = new AbroadPayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ChanelTAG, channel);
        // The URL is stored with putSerializable, so onCreate reads it back with getSerializable
        // and a String cast.
        bundle.putSerializable(POSTURLTAG, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AbroadPayActivity) getActivity();
        progressDialog = new MProgressDialog(context);
        channel = (Channel) getArguments().getSerializable(ChanelTAG);
        postUrl = (String) getArguments().getSerializable(POSTURLTAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built on the application context and returned directly as the fragment's whole view.
        mWebView = new WebView(context.getApplicationContext());
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

    }

    private void initView() {

        // Shown before loading starts; dismissed in onPageFinished or when a success URL arrives.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Clearing the cache, disk files included, makes the payment page load fresh each time.
        mWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available from Lollipop; blocks plain HTTP content inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 设置setWebViewClient对象
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.logE("shouldOverrideUrlLoading  url: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.logE("onLoadResource  url: " + url);
                sendResult(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("notification_error_ssl_cert_invalid");
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // First load of the start URL taken from the arguments.
        mWebView.loadUrl(postUrl);
    }

    private void CheckPageStatus(final String webUrl) {
        ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String result = NetworkManager.getInstance(context).commonGet(context, webUrl, "utf-8");
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Log.i("result1", "result:" + result.contains("trade_result"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Void[0]);
    }

    private void sendResult(String url) {
        // Decoding first lets encoded parameters match the checks below; on
        // UnsupportedEncodingException the raw URL is checked instead.
        try {
            url = java.net.URLDecoder.decode(url, "utf-8");
            Log.i("url", "url:" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url.contains("trade_result=success")) {
            String price = null;
            // Example: decoded path?trade_result=success&price=9.99 splits into two parts, the
            // query splits on & into tokens, the token price=9.99 splits on = and price becomes
            // 9.99; a URL with a second ? gives three parts and price stays null.
            String[] urls = url.split("\\?");
            if (urls.length == 2) {
                String[] token = urls[1].split("&");
                String priceParam = null;
                for (String temp : token) {
                    // Takes the first token containing price=, so a name ending in price, such as
                    // unitprice=, also matches.
                    if (temp.contains("price=")) {
                        priceParam = temp;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(priceParam)) {
                    String[] priceArray = priceParam.split("=");
                    // A value that itself holds = gives more than two pieces and leaves price
                    // null.
                    if (priceArray.length == 2) {
                        price = priceArray[1];
                    }
                }
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Stops the page load before the result is handed to the activity.
            mWebView.stopLoading();
            context.callSDKSucc(price);
        } else if (url.contains("trade_result=fail")) {
            context.callFail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView ran.
        if(mWebView !=null){
            mWebView.destroy();
        }
    }
}
