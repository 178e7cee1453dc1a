/*
 * Runs the TT ad SDK's one-time setup. init calls TtAdSdk.init with a fixed configuration the
 * first time only, and get hands out the SDK's ad manager only after that, throwing otherwise.
 */
package app.call.util;

import android.content.Context;

public class TtAdSdkManager {

    /**
     * Set after the first init, so later init calls do nothing.
     */
    private static boolean initialized = false;

    public static TtAdManager get(){
        if(!initialized){
            // TtRewardVideoAd's constructor calls this, so init must run before any reward video
            // ad is created.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TtAdSdk.getAdManager();
    }

    public static void init(Context context){
        initSdkInternal(context);
    }

    private static void initSdkInternal(Context context){
        if(!initialized) {
            TtAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    private static TtAdConfig buildConfig(Context context) {
        return new TtAdConfig.TtAdConfigBuilder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("示例应用")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }

}
