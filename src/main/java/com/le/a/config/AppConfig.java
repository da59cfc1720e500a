/*
 * Holds process-wide settings in static fields that stay empty until init runs with the
 * Application. init loads the properties asset, picks test or live hosts by the use-test-api
 * setting, and records the channel, the package's version name, a user-agent and the screen size.
 * Everything else reads these fields and getters, so init must come first.
 */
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
    /** The websocket of the message service (client.message.lib), and the HTTP host of its tokens. */
    public static String WS = "";
    public static String WSHTTP = "";
    /** The app's WeChat OpenSDK app id (WeChat sign-in). */
    public static String WXAPPID = "wx0000000000000000";
    /** Its secret (Umeng share's WeChat platform, ShareHelper); not part of this build. */
    public static String WXSECRET = "";
    public static String token = "";
    public static String versionName = "";
    public static int screenWidth;
    public static int screenHeight;

    private static String channelCode = "";
    private static String umengKey = "";
    private static String umengMessageKey = "";
    private static String ua = "";

    public static void init(Application application, int channel) {
        Properties config = new Properties();
        // try-with-resources closes the asset stream; a missing or unreadable asset ends init with
        // an IllegalStateException before any field is set.
        try (InputStream in = application.getAssets().open("app_config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("app_config.properties is missing from the assets", e);
        }
        // With the setting on, the keys read are test.api, test.ws and test.wshttp; the Umeng keys
        // below are read unprefixed either way.
        String prefix = SPManager.INSTANCE.getUseTestApi() ? "test." : "";
        // No default here, so api is null when its key is absent, while WS and WSHTTP fall back to
        // empty.
        api = config.getProperty(prefix + "api");
        WS = config.getProperty(prefix + "ws", "");
        WSHTTP = config.getProperty(prefix + "wshttp", "");
        umengKey = config.getProperty("umeng.key", "");
        umengMessageKey = config.getProperty("umeng.message_secret", "");
        // Channel 3, for example, is kept as the text "3".
        channelCode = String.valueOf(channel);
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version, and the version part of the user-agent,
            // empty.
            versionName = "";
        }
        // The user-agent joins the version name with the system's release string.
        ua = "SyVoice/" + versionName + " (Android " + android.os.Build.VERSION.RELEASE + ")";
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Pixels at init time; nothing here updates them on rotation.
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

    /**
     * True while the app runs against the test servers.
     */
    public static boolean isTestAgora() {
        // Reads the setting live, so after it changes it can disagree with the hosts init loaded.
        return SPManager.INSTANCE.getUseTestApi();
    }

    public static String getUmengKey() {
        return umengKey;
    }

    public static String getUmengMessageKey() {
        return umengMessageKey;
    }

    /** The two global IM chat rooms every signed-in client listens to (IMHelper), on the local IM server. */
    public static final String CHATROOM_COMMON_ID = "chatroom_common";
    public static final String CHATROOM_VIDEO_ID = "chatroom_video";
    /** MiPush through the IM SDK: the app's keys are not part of this build. */
    public static String miAppID = "";
    public static String miAppKey = "";
    /** The room type whose Rooms tab is the order hall (RoomHomeAdapter) and whose banners it shows (after video 1, voice 2). */
    public static final int ROOM_TYPE_ORDER = 3;

    /** True in a debug build, which runs against the test servers (BaseApplication.init's debug). */
    public static boolean isDebug() {
        // Returns the same use-test-api setting as isTestAgora, read live.
        return SPManager.INSTANCE.getUseTestApi();
    }
}
