/*
 * Reads build flags at run time.
 */
package app.call.util;

import android.content.pm.ApplicationInfo;

/**
 * Build flags. Debug mode is the app's debuggable flag, off in the manifest; the dev flavour
 * flag is only on in a debuggable build of the "dev" channel.
 */
public class AppConfig {
    private static final String CHANNEL = "meizu";

    public static boolean inDebugMode() {
        // Tests the FLAG_DEBUGGABLE bit of the installed package's flags, so the answer follows
        // the manifest of the build that is running.
        return (ContextUtils.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDevDebugMode() {
        return inDebugMode() && "dev".equals(CHANNEL);
    }
}
