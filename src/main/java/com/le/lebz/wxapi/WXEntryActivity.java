/*
 * Activity that receives results handed back by the WeChat SDK and forwards them to the app's
 * bridge. onCreate builds and registers the SDK API object, then passes the launch intent to
 * handleIntent, which dispatches to onReq or onResp. onNewIntent does the same for an intent
 * delivered to an instance that is already running. onResp turns the SDK error code into a numeric
 * status, reports it through callBack, and then closes the activity.
 */
package com.le.lebz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.le.lebz.api.BindInject;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.common.Constants;
import com.le.lebz.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
        try {
            boolean isSuccess = api.handleIntent(getIntent(), this);

            LogUtils.d("weixin callback is" + isSuccess);

            // When handleIntent returns false, the activity closes here instead of waiting for
            // onResp; if handleIntent throws, the trace is printed and the activity stays open.
            if (!isSuccess) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the intent just handled.
        setIntent(intent);
        boolean isSuccess = api.handleIntent(intent, this);
        LogUtils.d("weixin callback is" + isSuccess);
        if (!isSuccess) {
            finish();
        }
    }

    /**
     * 分享回调
     */
    private void callBack(int code) {
        LogUtils.d("share code:" + code);
        // Sends the bridge method fun_openShare a CallBack string that carries the status code and
        // the fixed channel weixin.
        CallBack callBack = new CallBack();
        callBack.addKeyValue("code", code);
        callBack.addKeyValue("channel", "weixin");
        BindInject.getSingleInstance(this).callBack(callBack.getString(),
                "fun_openShare");
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.d("call back weixin" + req.getType());
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("weixin callback code" + resp.errCode);
        // Example: ERR_OK gives 200; user cancel, auth denied and unsupported give 400; any other
        // code gives 404.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                callBack(200);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callBack(400);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callBack(400);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                callBack(400);
                break;
            default:
                callBack(404);
                break;
        }
        // Closes after every response, whatever its code.
        finish();
    }
}
