/*
 * Holds the withdrawal bill returned after applying, with its id, status and amount. Callers
 * should check isResultOk before getData, since data is absent on an error code.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of POST /api/v1/withdrawals: the bill made, billStatus "0" pending, "1" approved,
 * "2" rejected, "3" void; no data on an error code (20000-20008).
 */
public class CWApplicationData extends WallResult {
    public CWApplication data;

    public CWApplication getData() {
        return data;
    }

    public static class CWApplication {
        private String id;
        /**
         * billStatus is a String here, while HistoryData keeps the same status as an int, so
         * comparisons must use the matching type.
         */
        private String billStatus;
        private String amount;

        public String getId() {
            return id;
        }

        public String getBillStatus() {
            return billStatus;
        }

        public String getAmount() {
            return amount;
        }
    }
}
