/*
 * Looks for an override server address on the first line of files/lds.cfg under another installed
 * package's data directory, and returns the caller's default when the file is absent, unreadable
 * or holds no usable line.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TestGetLocalAddress {
    // 读取另一应用配置文件中的服务器地址，读取失败时返回默认地址
    public static String getLocalAddress(Context context, String defaultAddress) {
        BufferedReader reader = null;
        try {
            String packageName = "com.letv.lepay.ChangeServerAddress";
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException when that package is not installed; the empty catch
            // turns this, and any read failure, into the default return.
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);

            String address = info.dataDir + "/files/lds.cfg";
            File file = new File(address);
            if (file.exists()) {
                reader = new BufferedReader((new FileReader(file)));
                String line = reader.readLine();
                if (line != null) {
                    if (!"".equals(line) && line.startsWith("http://")) {
                        return line;
                    }
                    if (line.startsWith("https://")) {
                        return line;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Closing in finally runs after both the early return and the exception path, and
            // errors from close are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                }
            }
        }
        return defaultAddress;
    }

}
