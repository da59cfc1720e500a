/*
 * Gathers device and app details as strings from Build, the display metrics, ActivityManager,
 * ConnectivityManager, the package manager and Settings.Secure. The only shared state is the
 * cached deviceId, which getDeviceId(Context) must fill before getDeviceId() returns anything but
 * an empty string.
 */
package com.letv.lepaysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.letv.lepaysdk.Constants;

/**
 * The device and app details the cashier's requests carry (the d_* parameters) and the tracker
 * reports. Ids the app may not read (IMEI, IMSI, MAC) are left empty, which the requests send as
 * "unknown".
 */
public class DeviceUtils {
    private static String deviceId = "";

    public static String getSDKVersion(Context context) {
        return Constants.SDK_VERSION;
    }

    public static String getAPPVersion(Context context) {
        return Constants.APP_VERSION;
    }

    public static String getIMSI(Context context) {
        return "";
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getWifiMac(Context context) {
        return "";
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, then height, joined by "*": a 1080 by 1920 screen gives "1080*1920". The
        // values follow the current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static PackageInfo pkg(Context context) {
        try {
            // Flags 0 asks only for the basic package info. Any lookup failure returns null, which
            // both callers turn into an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPkgVersionCode(Context context) {
        PackageInfo info = pkg(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getPkgVersionName(Context context) {
        PackageInfo info = pkg(context);
        return info == null ? "" : info.versionName;
    }

    public static String getRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is in bytes, and two divisions give whole megabytes: 4294967296 bytes gives
        // "4096".
        return String.valueOf(mi.totalMem / 1024 / 1024);
    }

    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both give an empty string; otherwise it
        // gives the type name, such as WIFI or MOBILE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getTerminalType() {
        return Constants.TERMINAL_TYPE;
    }

    public static String getOsName() {
        return Constants.OS_NAME;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The Android id; it is also kept for the tracker's getDeviceId(). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is stored as an empty string, so the cached value is never null.
        deviceId = id == null ? "" : id;
        return deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
