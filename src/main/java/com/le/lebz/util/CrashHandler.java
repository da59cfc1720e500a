/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous one. Each
 * crash is logged through LogUtils and then passed on, so the usual crash handling still runs.
 */
package com.le.lebz.util;

import android.content.Context;

/**
 * In debug builds (Constants.DEBUG) logs an uncaught exception before the default handler runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefault;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The previous handler is saved before replacing it. uncaughtException forwards to it, and
        // without that the crash would stop at the log.
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e("CrashHandler", android.util.Log.getStackTraceString(e));
        if (mDefault != null) mDefault.uncaughtException(t, e);
    }
}
