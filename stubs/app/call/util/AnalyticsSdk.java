/*
 * Stand-in for the analytics SDK that the app initialises in GlobalApplication and that StatTracker
 * hands its custom events to. The real SDK can't be had here; this one keeps the events in memory.
 */
package app.call.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AnalyticsSdk {
    public static boolean debugMode;

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static Context appContext;
    private static boolean reportUncaughtExceptions;

    private AnalyticsSdk() {
    }

    public static void init(Context context, String appKey, String channel) {
        appContext = context.getApplicationContext();
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    /** Records one custom event with its parameters; nothing is sent before init. */
    public static void onEvent(String eventId, Map<String, String> params) {
        if (appContext == null) {
            return;
        }
        EVENTS.add(params == null || params.isEmpty() ? eventId : eventId + " " + params);
    }
}
