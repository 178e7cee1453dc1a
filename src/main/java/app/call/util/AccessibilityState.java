/*
 * Shared static state for switching on this app's accessibility service: an int for the settings
 * page last opened, one listener slot, and a check that the app declares such a service. Every
 * member is static, so all callers in the process see the same values.
 */
package app.call.util;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;

/**
 * State shared between the permission dialog's one-key flow and this app's accessibility
 * service: which settings page the flow opened last, and who to call back once the service is on.
 */
public class AccessibilityState {

    /**
     * The permission page opened last by the one-key flow: 0 none, 1 overlay window, 2 show when
     * locked, 3 background start, 4 write settings, 5 notification access, 6 notifications,
     * 7 auto start.
     */
    public static int state = 0;

    /**
     * Static, so whatever listener is set stays reachable until it is replaced or set to null.
     */
    private static OnAccessibilityListener accessibilityListener;

    public interface OnAccessibilityListener {
        void onAccessibilityEnabled();
    }

    /**
     * Registers the callback for the moment the accessibility service is switched on; null
     * removes it.
     */
    public static void setOnAccessibilityListener(OnAccessibilityListener listener) {
        accessibilityListener = listener;
    }

    /**
     * The accessibility route is offered only when this app ships an accessibility service for
     * the user to switch on.
     */
    public static boolean isAccessibilityUnderConsideration() {
        Context context = ContextUtils.getAppContext();
        // The query is limited to this package, so only services that this app declares under the
        // accessibility service action count.
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
