// Stand-in for Umeng Social (com.umeng.socialize.ShareAction), not served by any registry. Sharing
// hands the page to the target app (WeChat, QQ, Weibo, SMS); no such app takes shares on this
// machine: when the target app is not installed the share ends in onError ("not installed"), when
// it is, the user comes back without the app confirming anything, so it ends in onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // With no callback set, nothing happens at all. The library would still open the target
        // app.
        if (listener == null) {
            return;
        }
        if (platform == null) {
            listener.onError(SHARE_MEDIA.WEIXIN, new IllegalStateException("没有选择分享平台 / no platform"));
            return;
        }
        listener.onStart(platform);
        if (!installed()) {
            listener.onError(platform, new IllegalStateException("没有安装应用 / the target app is not installed"));
        } else {
            listener.onCancel(platform);
        }
    }

    private boolean installed() {
        PackageManager pm = activity.getPackageManager();
        if (platform.getPackageName() == null) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            return sms.resolveActivity(pm) != null;
        }
        try {
            pm.getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
