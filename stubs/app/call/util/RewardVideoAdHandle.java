/*
 * Stand-in for the TT ad SDK's loaded reward video (named RewardVideoAdHandle in this app), which
 * can't be had here. showRewardVideoAd "plays" it at once on the main thread: onAdShow,
 * onVideoComplete, onRewardVerify(true, the slot's reward), onAdClose, as if it had been watched to
 * the end. A video is shown once. It offers no app to download, so the download listener only
 * hears that it is idle.
 */
package app.call.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class RewardVideoAdHandle {
    private final TtAdSlot slot;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardVideoInteractionListener interactionListener;
    private boolean shown;

    RewardVideoAdHandle(TtAdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDownloadListener(AppDownloadListener listener) {
        if (listener != null) {
            listener.onIdle();
        }
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        main.post(() -> {
            RewardVideoInteractionListener listener = interactionListener;
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
            listener.onAdClose();
        });
    }

    public interface RewardVideoInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
