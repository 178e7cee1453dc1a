/*
 * Listener with an empty body for every ad event, so callers subclass it and override only the
 * events they need. The ad classes call it from their SDK callbacks.
 */
package app.call.util;

public class AdListener {
    public void onNoAD() {
    }

    public void onError() {
    }

    public void onRenderSuccess() {
    }

    public void onRenderFail() {
    }

    public void onADExpose() {

    }

    public void onADClicked() {
    }

    /**
     * isReward is true only if the video just shown granted its reward before it closed.
     */
    public void onADClosed(boolean isReward) {
    }

    public void onADLeftApplication() {
    }

    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
    }

    public void onADOpenOverlay() {
    }

    public void onADCloseOverlay() {
    }

    public void onADLoaded() {
    }

    public void onVideoCached() {
    }

    public void onADExposure() {
    }

    public void onVideoComplete() {
    }

    public void onVideoError() {
    }

    public void onADShow() {

    }

    public void onReward() {
    }

    public void onADReceiv() {
    }
}
