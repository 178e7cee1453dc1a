package app.call.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared static map on a plain HashMap with no synchronization, so access it from one thread.
 */
public class CallTimeRecorder {
    /**
     * For calculating calling video duration. The key is the caller's telephone number; the value is the
     * System.currentTimeMillis at show time, replaced by the shown duration when the view is removed.
     */
    public static Map<String, Long> callDurations = new HashMap<String, Long>();
}
