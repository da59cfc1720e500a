/*
 * Static lookups that answer device questions straight from PackageManager, Build,
 * ConnectivityManager, TelephonyManager and StatFs on the data directory. None of them keep state.
 * Failures become "", false or "none" rather than exceptions.
 */
package com.le.lebz.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

/**
 * What the game page may ask about the device: installed apps, brand and model, network type and
 * operator, internal storage, and the versions of the SDK and of the app.
 */
public class DeviceInfoUtils {
    /** The game SDK's own version. */
    private static final String LEBZ_SDK_VERSION = "1.0.0";

    public static boolean isAppInstall(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            // The flags are 0, so only presence is checked. NameNotFoundException is the "not
            // installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The context is not used; the value is the constant LEBZ_SDK_VERSION.
     */
    public static String getLebzSdkVersionName(Context context) {
        return LEBZ_SDK_VERSION;
    }

    public static String getLocalVersionName(Context context) {
        try {
            // This is the host app's own versionName. If the app's own package is not found, the
            // result is "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** "wifi", "mobile" or "none". */
    public static String getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, no active network, or a network that is not connected all give
        // "none".
        if (info == null || !info.isConnected()) return "none";
        // Every connected type other than TYPE_WIFI, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, or when the name is null, the result is "".
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** Free internal storage in bytes, as text. */
    public static String getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The product is done in long, so large volumes do not overflow int. For example, 1000
        // available blocks of 4096 bytes give "4096000".
        return String.valueOf(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }

    /** Total internal storage in bytes, as text. */
    public static String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(stat.getBlockCountLong() * stat.getBlockSizeLong());
    }
}
