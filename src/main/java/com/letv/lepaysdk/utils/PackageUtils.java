/*
 * Reports whether a package is installed by asking PackageManager for its ApplicationInfo; a null
 * or empty name, or NameNotFoundException, gives false.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPkgInstalled(Context context, String pkgname) {
        if (pkgname == null || "".equals(pkgname)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(pkgname, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
