/*
 * Holds the same balances answer as AccountBalanceData, but read into a List instead of an array.
 * The two types are separate, so a field added to one is not seen through the other.
 */
package com.sollavex.integralwall.data;

import java.util.List;

/**
 * Answer of GET /api/v1/account/balances as the wall tab reads it: one entry per asset type.
 */
public class BalanceResult extends WallResult {
    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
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
