/*
 * Shares one Handler bound to the main looper for posting work to the main thread from any thread.
 * syncMainNoExcept uses a FutureTask to run a runnable on the main thread and block the caller
 * until it has finished.
 */
package com.selverel.libs.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.FutureTask;

/**
 * Main-thread helpers.
 */
public class ThreadUtils {
    /**
     * Bound to the main looper when the class loads, whatever thread loads it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isUIThread() {
        // Looper.myLooper is null on a thread without a looper, which gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Posts the runnable to the main thread without waiting for it. */
    public static void asyncMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs the runnable on the main thread (at once when already there) and waits for it to finish.
     * Whatever it throws, and an interrupted wait, are logged, not thrown.
     */
    public static void syncMainNoExcept(Runnable runnable) {
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        // Running at once on the main thread is needed: posting and then waiting there would block
        // the thread that should run the task, and it would never finish.
        if (isUIThread())
            task.run();
        else
            mainHandler.post(task);
        try {
            // Blocks until the task is done; an exception from the runnable comes wrapped in
            // ExecutionException and is caught here with the interruption.
            task.get();
        } catch (Exception e) {
            Log.w("ThreadUtils", "syncMainNoExcept", e);
        }
    }

    /** Loads AsyncTask on the main thread at start, so its result handler binds to the main looper. */
    public static void asyncTaskFix() {
        // Class.forName initialises the class on the calling thread, so this must be called from
        // the main thread; the exception cannot occur on Android.
        try { Class.forName("android.os.AsyncTask"); } catch (ClassNotFoundException ignored) { }
    }
}
