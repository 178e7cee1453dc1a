/*
 * Stand-in for the TT ad SDK's ad loader (named TtAdNative in this app), which can't be had here.
 * loadRewardVideoAd reports onRewardVideoAdLoad with a placeholder RewardVideoAdHandle, then
 * onRewardVideoCached, on the main thread; without an app id or a code id it reports onError.
 * No network.
 */
package app.call.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TtAdNative {
    /** The code the SDK gives when a request names no ad. */
    static final int ERROR_NO_CODE_ID = 40004;

    private final TtAdConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    TtAdNative(TtAdConfig config) {
        this.config = config;
    }

    public void loadRewardVideoAd(TtAdSlot slot, RewardVideoAdListener listener) {
        main.post(() -> {
            if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(slot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, "no app id or code id");
                return;
            }
            listener.onRewardVideoAdLoad(new RewardVideoAdHandle(slot));
            listener.onRewardVideoCached();
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(RewardVideoAdHandle ad);

        void onRewardVideoCached();
    }
}
