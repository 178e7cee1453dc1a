package app.call.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {

    /**
     * The application of this process, for helpers that are called without a context.
     */
    public static Application getAppContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * False for null, and for a context that is, or wraps, a finishing or destroyed activity.
     */
    public static boolean isContextAvailable(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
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
}
