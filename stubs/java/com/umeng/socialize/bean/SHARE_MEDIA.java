// Stand-in for Umeng Social (com.umeng.socialize.bean.SHARE_MEDIA), not served by any registry: the
// share targets the app names, each with the package of the app that receives the share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    SMS(null);

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** The package of the target app; null for SMS (any app that handles sms:). */
    public String getPackageName() {
        return packageName;
    }
}
