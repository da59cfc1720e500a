/*
 * Static device helpers for the SDK: pixel conversion, drawable release, and lookups of the push
 * index, the process name, the manifest app key and a local IPv4 address.
 */
package com.pelnovik.hezisdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device helpers of the SDK: sizes, process name, the manifest's app key and the local IP.
 */
public class DeviceUtils2 {

    /** The manifest meta-data that may carry the app key when the host does not set one. */
    public static final String META_APPKEY = "HZSDK_APPKEY";

    public static int dp2px(int dp) {
        // Uses the system display density, so no context is needed; adding 0.5 rounds to the
        // nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Drops the view's pictures so a removed float does not keep its bitmap. */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // Clears the background of any view, not only ImageViews.
        view.setBackgroundDrawable(null);
    }

    /** The index of the push that opened the app, kept for the page's statistics; "" when none. */
    public static String getPushIndex(Context context) {
        // Reads the SDK's own prefs file; a null context gives the empty string.
        return Prefs.getString(context, "hzsdk_push_index", "");
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // Matches this process by pid; with no list or no match, it falls back to the
                // application's process name from its ApplicationInfo.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    public static String getAppKeyFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A manifest value that Android parses as a number is not a String, so getString
            // returns the empty default for it.
            return meta == null ? "" : meta.getString(META_APPKEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The first IPv4 address of this device that is not the loopback, or "". */
    public static String getInsideIp() {
        try {
            // getNetworkInterfaces may return null, and Collections.list then throws, which the
            // catch turns into the empty string; IPv6 addresses are skipped, and interface order
            // decides which IPv4 address wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
