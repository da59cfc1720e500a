// Stand-in for Umeng Social (com.umeng.socialize.PlatformConfig): the platforms' app keys, kept for
// the shares that need them.
package com.umeng.socialize;

public class PlatformConfig {

    public static String weixinAppId = "";
    public static String weixinSecret = "";

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId == null ? "" : appId;
        weixinSecret = secret == null ? "" : secret;
    }
}
