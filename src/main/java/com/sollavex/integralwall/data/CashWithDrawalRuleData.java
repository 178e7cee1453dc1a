/*
 * Lists the withdrawal options as an array of rules. Each rule pairs a cash amount in one asset
 * type and symbol with its price in coins and the times it can still be used.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of GET /api/v1/withdrawals/amountType: the amounts one can withdraw, each with its price
 * in coins and the times left ("" when it can't be chosen).
 */
public class CashWithDrawalRuleData extends WallResult {
    public CashWithDrawalRule[] data;

    public CashWithDrawalRule[] getData() {
        return data;
    }

    public static class CashWithDrawalRule {
        private String assetType;
        /**
         * Boxed Double, like coinAmount, so an absent value reads as null rather than 0, and
         * unboxing it without a check throws NullPointerException.
         */
        private Double amount;
        private String symbol;
        private Double coinAmount;
        /**
         * times is a String and not a number, so an empty value, for an option that can't be
         * chosen, must be tested before any parsing.
         */
        private String times;

        public String getAssetType() {
            return assetType;
        }

        public Double getAmount() {
            return amount;
        }

        public String getSymbol() {
            return symbol;
        }

        public Double getCoinAmount() {
            return coinAmount;
        }

        public String getTimes() {
            return times;
        }
    }
}
