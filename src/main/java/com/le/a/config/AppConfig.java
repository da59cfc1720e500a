package com.le.a.config;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.draretec.voice.baselib.provider.SPManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's hosts, channel, version and screen size. The hosts come from the asset
 * app_config.properties (the test keys while SPManager's use-test-api setting is on).
 */
public class AppConfig {

    public static String api = "";
    public static String token = "";
    public static String versionName = "";
    public static int screenWidth;
    public static int screenHeight;

    private static String channelCode = "";
    private static String ua = "";

    public static void init(Application application, int channel) {
        Properties config = new Properties();
        try (InputStream in = application.getAssets().open("app_config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("app_config.properties is missing from the assets", e);
        }
        String prefix = SPManager.INSTANCE.getUseTestApi() ? "test." : "";
        api = config.getProperty(prefix + "api");
        channelCode = String.valueOf(channel);
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        ua = "SyVoice/" + versionName + " (Android " + android.os.Build.VERSION.RELEASE + ")";
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getUa() {
        return ua;
    }
}
