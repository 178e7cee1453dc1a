/*
 * Holds the id of the withdrawal SMS code that was sent. The answer carries only that id, never
 * the code itself.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of POST /api/v1/sms/withdraw: "data.vrId" names the code that was sent.
 */
public class GetMoneySMSData extends WallResult {
    public GetMoneySMS data;

    public GetMoneySMS getData() {
        return data;
    }

    public static class GetMoneySMS {
        private String vrId;

        public String getVrId() {
            return vrId;
        }
    }
}
