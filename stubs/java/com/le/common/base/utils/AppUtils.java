// Stands in for the host app's common library (com.le.common AppUtils): whether the app talks to
// the online servers (not the test API setting) and the channel's pcode (the app's channel code).
package com.le.common.base.utils;

import com.draretec.voice.baselib.provider.SPManager;
import com.le.a.config.AppConfig;

public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isOnline() {
        return !SPManager.INSTANCE.getUseTestApi();
    }

    public static String getChannelPcode() {
        return AppConfig.getChannelCode();
    }
}
