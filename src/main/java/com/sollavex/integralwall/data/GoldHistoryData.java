/*
 * Holds one page of the coin ledger: the page number and its entries. Each entry has a time, a
 * coin amount, a type, a status, and the cash amount and asset type of the transaction.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of GET /api/v1/account/details: one page of coin movements.
 */
public class GoldHistoryData extends WallResult {
    public GoldHistoryPage data;

    public GoldHistoryPage getData() {
        return data;
    }

    public static class GoldHistoryPage {
        private int pageNum;
        /**
         * list stays null when the page carries no list field, so check it before iterating.
         */
        private GoldHistory[] list;

        public int getPageNum() {
            return pageNum;
        }

        public GoldHistory[] getList() {
            return list;
        }
    }

    public static class GoldHistory {
        /**
         * time is a primitive long and reads 0 when absent, while transactionAmount is a boxed
         * Double and reads null when absent, so only the latter needs a null check before
         * unboxing.
         */
        private long time;
        private String coinAmount;
        private String transactionType;
        private int transactionStatus;
        private Double transactionAmount;
        private String transactionAssetType;

        public long getTime() {
            return time;
        }

        public String getCoinAmount() {
            return coinAmount;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public int getTransactionStatus() {
            return transactionStatus;
        }

        public Double getTransactionAmount() {
            return transactionAmount;
        }

        public String getTransactionAssetType() {
            return transactionAssetType;
        }
    }
}
