/*
 * Lazily created shared object that sends a WeChat payment request built from a server order.
 * getWXPayInstance stores the latest Context in a static field. Only on the first call does it
 * construct the instance, which creates and registers the SDK API with the current
 * WXConstants.APP_ID. sendPayReq checks the order, client support and installation, and switches
 * the API to the order's appid when it differs. It then copies the order fields into a PayReq and
 * sends it.
 */
package com.le.lebz.wxapi;

import android.content.Context;

import com.le.lebz.R;
import com.le.lebz.servers.entity.HttpResponseWxPayOrderEntity;
import com.le.lebz.util.LogUtils;
import com.le.lebz.util.StringUtils;
import com.le.lebz.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPaySingleton {
    private static WXPaySingleton mWXPaySingleton;
    private IWXAPI mApi;
    /**
     * Static and overwritten on every getWXPayInstance call, so toasts and API recreation use the
     * most recent Context passed in.
     */
    private static Context mContext;
    private static String TAG = WXPaySingleton.class.getSimpleName();

    private WXPaySingleton() {
        mApi = WXAPIFactory.createWXAPI(mContext, WXConstants.APP_ID);
        mApi.registerApp(WXConstants.APP_ID);
    }

    public static WXPaySingleton getWXPayInstance(Context context) {
        mContext = context;
        // Double-checked creation: the constructor runs once and reads the mContext assigned just
        // above.
        if (mWXPaySingleton == null) {
            synchronized (WXPaySingleton.class) {
                if (mWXPaySingleton == null) {
                    mWXPaySingleton = new WXPaySingleton();
                }
            }
        }
        return mWXPaySingleton;
    }

    /**
     * 调用微信支付
     *
     * @param wxPayEntity 后台返回的支付实体类
     */
    public void sendPayReq(HttpResponseWxPayOrderEntity wxPayEntity) {
        if (wxPayEntity == null) {
            LogUtils.d(TAG, "WeChat pay parameter empty");
            return;
        }
        //判断当前微信客户端是否支持支付功能

        boolean isPaySupported = mApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            ToastUtils.show(mContext, mContext.getString(R.string.version_not_support));
            return;
        }
        //判断是否安装微信
        boolean isWXInstalled = mApi.isWXAppInstalled();
        if (!isWXInstalled) {
            ToastUtils.show(mContext, mContext.getString(R.string.not_installed_wechat));
            return;
        }

        if (StringUtils.isEmpty(wxPayEntity.appid)) {
            LogUtils.d(TAG, "WeChat pay parameter error");
            return;
        }

        // Example: if APP_ID is empty and the order carries an appid, the shared APP_ID is
        // overwritten and a new API object is registered, so later calls reuse that appid.
        if (!WXConstants.APP_ID.equalsIgnoreCase(wxPayEntity.appid)) {
            WXConstants.APP_ID = wxPayEntity.appid;
            mApi = WXAPIFactory.createWXAPI(mContext, WXConstants.APP_ID);
            mApi.registerApp(WXConstants.APP_ID);
        }

        PayReq req = new PayReq();
        req.appId = wxPayEntity.appid;
        req.partnerId = wxPayEntity.partnerid;
        req.prepayId = wxPayEntity.prepayid;
        req.packageValue = wxPayEntity.packageValue;
        req.nonceStr = wxPayEntity.noncestr;
        req.timeStamp = wxPayEntity.timestamp;
        req.sign = wxPayEntity.sign;
        mApi.sendReq(req);
    }
}
