/*
 * Offers two ways off the current thread. One is a cached pool that makes threads on demand and
 * reuses idle ones, with no upper bound. The other is a handler that posts to the main looper.
 */
package app.call.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on a background thread.
     */
    public static void runOnAsyncThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
