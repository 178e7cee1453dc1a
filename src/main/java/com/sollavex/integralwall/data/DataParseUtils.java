/*
 * Turns parts of the answers into the values the screens test: the doubling flag of a task detail,
 * and the progress object encoded inside a uaStatus string.
 */
package com.sollavex.integralwall.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class DataParseUtils {

    /**
     * Whether the task's reward can be doubled, as the task detail says.
     */
    public static boolean parserIsDouble(TaskDetailResult result) {
        // Short-circuits on a missing result or data, so a failed or empty answer reads as not
        // doubleable.
        return result != null && result.data != null && result.data.getHasDouble();
    }

    /**
     * The UaStatus held in a "uaStatus" string; null for null, blank or malformed JSON.
     */
    public static UaStatus parserUa(String uaStatus) {
        // trim() makes a whitespace-only string count as empty, so it returns null before Gson
        // sees it.
        if (uaStatus == null || uaStatus.trim().isEmpty()) {
            return null;
        }
        try {
            // A new Gson is made on each call. JSON that parses but lacks fields gives a UaStatus
            // with zeros and nulls in those fields.
            return new Gson().fromJson(uaStatus, UaStatus.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
