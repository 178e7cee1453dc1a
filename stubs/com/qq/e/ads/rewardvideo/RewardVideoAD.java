/*
 * Stand-in for the GDT ad SDK's RewardVideoAD (com.qq.e.ads.rewardvideo), which can't be had here.
 * loadAD reports onADLoad then onVideoCached (or onError without a placement id); a loaded ad stays
 * valid for 30 minutes. showAD "plays" it at once: onADShow, onADExpose, onReward, onVideoComplete,
 * onADClose, in the SDK's order, as if the video had been watched to the end. No network.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdPlaceholder.post(() -> {
            AdError error = AdPlaceholder.checkPlacement(appId, posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** On the elapsedRealtime clock. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        // onADClick is never reported, since nothing is put on screen to tap; the real ad reports
        // taps on it.
        AdPlaceholder.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
