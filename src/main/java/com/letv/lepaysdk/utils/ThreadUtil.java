/*
 * One cached thread pool and one main-looper Handler are shared by all tasks. execUi runs
 * didCommand on a pool thread and posts didCommandFinishInvokeMainThread only after the command
 * returns, so whatever the command stores is there for the finish step.
 */
package com.letv.lepaysdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a task's command off the main thread and then its finish on the main thread. */
public class ThreadUtil {
    public interface IThreadTask {
        void didCommand();

        void didCommandFinishInvokeMainThread();
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execUi(final IThreadTask task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // If didCommand throws, the exception ends this runnable and the finish step is
                // never posted, so a task must catch its own failures.
                task.didCommand();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        task.didCommandFinishInvokeMainThread();
                    }
                });
            }
        });
    }

    public static void exec(Runnable runnable) {
        // Runs on the pool with no main-thread step.
        POOL.execute(runnable);
    }
}
