/*
 * Resolves a class name at runtime from the entries of the app's own installed dex file, so a
 * caller can locate a class from two partial strings.
 */
package com.le.lebz.api;

import android.content.Context;

import com.le.lebz.util.LogUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Util {
    // Scans the app's dex entries for a class name containing both given fragments.
    public static String getClassName(Context context, String packageName, String className) {
        List<String> matches = new ArrayList<String>();

        try {
            // A failure to read the dex file is printed and ends in null, as does a scan that
            // finds no match.
            DexFile dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dexFile.entries();

            while(entries.hasMoreElements()) {
                String entry = entries.nextElement();
                LogUtils.d("getClassName is " + entry);
                if(entry.contains(packageName)) {
                    matches.add(entry);
                    // Example: the fragments "lebz.api" and "Util" match "com.le.lebz.api.Util".
                    if(entry.contains(className)) {
                        return entry;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
