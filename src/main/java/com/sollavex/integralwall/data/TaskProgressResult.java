/*
 * Holds today's progress as a raw JSON string, not as an object. DataParseUtils.parserUa turns
 * uaStatus into a UaStatus and returns null on blank or malformed text.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of GET /api/v1/ua/activities/{id}: today's progress of a task, "data.uaStatus" being a
 * string that holds a UaStatus in JSON.
 */
public class TaskProgressResult extends WallResult {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String uaStatus;

        public String getUaStatus() {
            return uaStatus;
        }
    }
}
