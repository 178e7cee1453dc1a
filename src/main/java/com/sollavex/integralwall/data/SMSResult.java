/*
 * Holds the id of the login SMS code. It has the same shape as GetMoneySMSData but is a separate
 * type for the login request.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of POST /api/v1/sms/login: "data.vrId" names the code that was sent.
 */
public class SMSResult extends WallResult {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String vrId;

        public String getVrId() {
            return vrId;
        }
    }
}
