/*
 * Tells whether an activity can still be used for UI work.
 */
package app.call.util;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    /**
     * True when the activity exists and is neither finishing nor destroyed.
     */
    public static boolean isAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on the finishing check alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
