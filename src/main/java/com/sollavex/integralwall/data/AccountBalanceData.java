/*
 * Holds the balances answer as an array with one AccountBalance per asset type. Nothing here sets
 * the fields, so they come only from the parsed response, and a missing balance reads as 0.0.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of GET /api/v1/account/balances as the withdraw page reads it: assetType is "GOLD", "CNY"
 * or "USD".
 */
public class AccountBalanceData extends WallResult {
    public AccountBalance[] data;

    public AccountBalance[] getData() {
        return data;
    }

    public static class AccountBalance {
        private String assetType;
        private double balance;

        public String getAssetType() {
            return assetType;
        }

        public double getBalance() {
            return balance;
        }
    }
}
