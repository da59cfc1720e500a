/*
 * Reports the battery as a percentage to the page on each broadcast by building a CallBack with a
 * "level" entry and passing its string to BindInject.callBack under "core_getPowerLevel".
 */
package com.le.lebz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.le.lebz.api.BindInject;
import com.le.lebz.bridge.CallBack;

/**
 * Answers the page's "core_getPowerLevel" with the battery level (percent) on each battery broadcast.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		CallBack callBack = new CallBack();
		// A missing level counts as 0 and a missing scale as 100. Level 45 on scale 50 gives
		// 45*100/50 = 90. A scale of 0 or below sends the raw level, so the division never fails.
		callBack.addKeyValue("level", scale > 0 ? level * 100 / scale : level);
		BindInject.getSingleInstance(context);
		BindInject.callBack(callBack.getString(), "core_getPowerLevel");
	}
}
