/*
 * Context helpers: the process's Application without a context passed in, a check that a context
 * can still be used for UI, and receiver registration limited to this app and the system.
 */
package app.call.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.os.Build;

public class ContextUtils {

    /**
     * The application of this process, for helpers that are called without a context.
     */
    public static Application getAppContext() {
        // Read from the framework's ActivityThread, so no Context has to be passed in.
        return ActivityThread.currentApplication();
    }

    /**
     * False for null, and for a context that is, or wraps, a finishing or destroyed activity.
     */
    public static boolean isContextAvailable(Context context) {
        // Unwraps wrappers, such as a theme wrapper, until it reaches an Activity or a plain
        // context. Example: a wrapper around a finishing activity ends at that activity and gives
        // false, while an Application gives true.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a null or self-referencing base, so the loop can't run forever.
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            return ActivityUtils.isAvailable((Activity) context);
        }
        return context != null;
    }

    /**
     * Registers a receiver that hears this app and the system only: from API 33 it says so, and
     * before it the app's signature permission keeps other apps' broadcasts out.
     */
    public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
