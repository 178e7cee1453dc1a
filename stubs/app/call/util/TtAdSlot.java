/*
 * Stand-in for the TT ad SDK's ad request (named TtAdSlot in this app), which can't be had here.
 * The placeholder reward video reports the reward named here.
 */
package app.call.util;

public final class TtAdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;

    private TtAdSlot(TtAdSlotBuilder builder) {
        this.codeId = builder.codeId;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    /** Deep links, image size, user id and orientation mean nothing to a placeholder and are only accepted. */
    public static final class TtAdSlotBuilder {
        private String codeId;
        private String rewardName;
        private int rewardAmount;

        public TtAdSlotBuilder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public TtAdSlotBuilder setSupportDeepLink(boolean support) {
            return this;
        }

        public TtAdSlotBuilder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public TtAdSlotBuilder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public TtAdSlotBuilder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public TtAdSlotBuilder setUserID(String userId) {
            return this;
        }

        public TtAdSlotBuilder setOrientation(int orientation) {
            return this;
        }

        public TtAdSlot build() {
            return new TtAdSlot(this);
        }
    }
}
