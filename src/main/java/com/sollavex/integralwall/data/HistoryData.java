/*
 * Holds one page of withdrawal bills with the page number. Each bill carries its id, status,
 * amount, currency symbol, asset type and creation time.
 */
package com.sollavex.integralwall.data;

/**
 * Answer of GET /api/v1/withdrawals: one page of the user's bills.
 */
public class HistoryData extends WallResult {
    public HistoryPage data;

    public HistoryPage getData() {
        return data;
    }

    public static class HistoryPage {
        private int pageNum;
        private HistoryContentData[] list;

        public int getPageNum() {
            return pageNum;
        }

        public HistoryContentData[] getList() {
            return list;
        }
    }

    public static class HistoryContentData {
        private String id;
        /**
         * billStatus is an int here, while CWApplicationData gives the same status as a String.
         */
        private int billStatus;
        private String symbol;
        private String assetType;
        private Double amount;
        /**
         * createTime is kept as a String, unlike the long time in GoldHistory, so no date parsing
         * happens here.
         */
        private String createTime;

        public String getId() {
            return id;
        }

        public int getBillStatus() {
            return billStatus;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getAssetType() {
            return assetType;
        }

        public Double getAmount() {
            return amount;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
