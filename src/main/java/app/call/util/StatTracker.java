/*
 * Gathers event parameters into an ordered map and hands them to AnalyticsSdk.onEvent.
 */
package app.call.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom-event reporting: each event goes to the analytics SDK with its parameters as a map
 * (a later parameter with the same key replaces the earlier one).
 */
public class StatTracker {

    public static void event(String eventId, StatParameter... parameters) {
        Map<String, String> params = new LinkedHashMap<>();
        // A null array or null entries are skipped, so an event without parameters still goes out,
        // with an empty map. Parameters keep the order they were given in.
        if (parameters != null) {
            for (StatParameter parameter : parameters) {
                if (parameter != null) {
                    params.put(parameter.key, parameter.value);
                }
            }
        }
        AnalyticsSdk.onEvent(eventId, params);
    }
}
