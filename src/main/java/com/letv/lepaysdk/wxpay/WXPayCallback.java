/*
 * Receives the WeChat open SDK's BaseResp after a payment request.
 */
package com.letv.lepaysdk.wxpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface WXPayCallback {

	public void wxPayCallback(BaseResp resp);

}
