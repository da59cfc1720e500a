/*
 * Reports network changes: each broadcast builds a CallBack holding the current network type under
 * "now", and every broadcast except the first is sent to BindInject as "onNetworkChange".
 */
package com.le.lebz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.le.lebz.api.BindInject;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.util.DeviceInfoUtils;

/**
 * 监听网络变化广播
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver{
	//用isFirst用来过滤多余的，重复的的变化广播
	public boolean isFirst = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CallBack callBack = new CallBack();
		callBack.addKeyValue("now", DeviceInfoUtils.getAPNType(context));
		// isFirst is an instance field, so the first broadcast this receiver object gets is
		// dropped and later ones are forwarded.
		if (!isFirst) {
			BindInject.getSingleInstance(context);
			BindInject.callBack(callBack.getString(), "onNetworkChange");
		}
		isFirst = false;
	}

}
