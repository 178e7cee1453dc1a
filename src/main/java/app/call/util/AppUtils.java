/*
 * Small wrappers for launching another installed app by package name, checking that a package is
 * installed, and checking whether a package is in the application's pendingNames set.
 */
package app.call.util;

import android.content.Context;
import android.content.Intent;

import com.sollavex.global.GlobalApplication;

public class AppUtils {

    /**
     * Starts the package's launcher activity; false when it is not installed or has none.
     */
    public static boolean openApp(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Added because the context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return AppUtils2.isInstalled(context, packageName);
    }

    /**
     * True once the package has been seen in front: the top-app tracker records each such package
     * in GlobalApplication.pendingNames.
     */
    public static boolean isAppOpened(String packageName) {
        // A null name returns false before the set is touched.
        return packageName != null && GlobalApplication.get().pendingNames.contains(packageName);
    }
}
