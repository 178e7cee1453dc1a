/*
 * Stand-in for the TT ad SDK's configuration (named TtAdConfig in this app), which can't be had here.
 * Built with TtAdConfigBuilder and handed to TtAdSdk.init.
 */
package app.call.util;

public final class TtAdConfig {
    final String appId;
    final String appName;
    final boolean debug;

    private TtAdConfig(TtAdConfigBuilder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
    }

    /** The options the placeholder ads have no use for (texture view, notifications, ...) are only accepted. */
    public static final class TtAdConfigBuilder {
        private String appId;
        private String appName;
        private boolean debug;

        public TtAdConfigBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TtAdConfigBuilder useTextureView(boolean useTextureView) {
            return this;
        }

        public TtAdConfigBuilder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public TtAdConfigBuilder titleBarTheme(int theme) {
            return this;
        }

        public TtAdConfigBuilder allowShowNotify(boolean allow) {
            return this;
        }

        public TtAdConfigBuilder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public TtAdConfigBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TtAdConfigBuilder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public TtAdConfigBuilder supportMultiProcess(boolean support) {
            return this;
        }

        public TtAdConfig build() {
            return new TtAdConfig(this);
        }
    }
}
