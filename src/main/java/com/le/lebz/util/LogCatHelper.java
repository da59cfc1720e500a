/*
 * Keeps a single helper that, once started, runs one background thread. The thread creates the
 * folder, starts logcat filtered to this process, and appends its output to lebz.log in that
 * folder until logcat ends. Failures are only logged.
 */
package com.le.lebz.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * In debug builds copies the process's logcat into a file under the given folder.
 */
public class LogCatHelper {
    private static LogCatHelper sInstance;
    private final String mDir;
    private Thread mThread;

    private LogCatHelper(String dir) {
        mDir = dir;
    }

    public static synchronized LogCatHelper getInstance(Context context, String dir) {
        // The folder is taken only on the first call; later calls return the first instance
        // whatever dir they pass. The context is not used.
        if (sInstance == null) sInstance = new LogCatHelper(dir);
        return sInstance;
    }

    public synchronized void start() {
        // Only the first start launches a thread. mThread stays set after the thread ends, so
        // later calls do nothing.
        if (mThread != null) return;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(mDir);
                    dir.mkdirs();
                    // --pid limits output to this process, and "-v time" prefixes each line with
                    // its time.
                    Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                    // The file is opened in append mode, so output from earlier runs is kept.
                    try (InputStream in = p.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, "lebz.log"), true)) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    LogUtils.e("LogCatHelper", String.valueOf(e));
                }
            }
        });
        mThread.start();
    }
}
