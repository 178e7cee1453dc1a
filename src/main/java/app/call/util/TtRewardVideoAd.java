/*
 * Loads and shows a TT reward video ad. The constructor needs TtAdSdkManager to be initialized,
 * asks for permissions when the ad will show itself, and creates the loader. loadAd records
 * request events, clears the reward flag, builds an ad slot and starts the load. The handle is
 * stored on load. When the video is cached, interaction and download listeners are attached and,
 * with autoShow, the video plays at once and the handle is dropped. Without autoShow, the caller
 * waits for isCacheAvailable, takes the handle from getMttRewardVideoAd and shows it. onADClosed
 * then reports whether the reward was verified.
 */
package app.call.util;

import android.app.Activity;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public class TtRewardVideoAd implements AdView{

    private Activity activity;// 必须传递一个activity对象
    private TtAdNative rewardVideoLoader;
    /**
     * Set when an ad loads. It is cleared right after an automatic show, so a handle is shown by
     * this class only once.
     */
    private RewardVideoAdHandle rewardVideoAd;
    private AdListener listener;
    private String adId;
    /**
     * Set on the first cached video, and nothing here resets it.
     */
    private boolean cacheAvailable = false;
    private boolean autoShow=true;

    private static final String TAG = "acm";

    private boolean rewardVerified;

    /**
     * Epoch milliseconds when the video appeared; used to work out the watch time recorded on
     * close.
     */
    private long showTime;

    private String position;

    public TtRewardVideoAd(Activity activity, AdListener listener, String adId, boolean autoShow){
        this.listener = listener;
        this.adId = adId;
        this.activity = activity;
        this.autoShow = autoShow;
        // Throws a RuntimeException if TtAdSdkManager.init has not run yet.
        TtAdManager ttAdManager = TtAdSdkManager.get();
        if(autoShow) {
            // Permissions are requested only when the ad will show itself; a caller that shows the
            // ad later handles this on its own side.
            TtAdSdkManager.get().requestPermissionIfNecessary(activity);
        }
        rewardVideoLoader = ttAdManager.createAdNative(activity);
    }

    public TtRewardVideoAd(Activity activity, AdListener listener, String adId) {
       // Defaults to showing the ad as soon as its video is cached.
       this(activity, listener, adId, true);
    }

    @Override
    public void loadAd() {
        StatTracker.event("Ad_Request",
                new StatParameter("ad_type", getType()),
                new StatParameter("ad_source ", "TouTiao"),
                new StatParameter("ad_place", position),
                new StatParameter("ad_id", adId));

        StatTracker.event("rewardvideo_request");
        // Each video earns its own reward.
        rewardVerified = false;
        //创建拉取广告对象
        TtAdSlot adSlot = new TtAdSlot.TtAdSlotBuilder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("1")//用户id
                .setOrientation(1)//设置期望视频播放的方向
                .build();

        // A one-element array, so the anonymous listeners can change it even though the local is
        // final. Only onError sets it, which means that after an error this load records no
        // further fill result.
        final boolean[] fillReported = {false};

        rewardVideoLoader.loadRewardVideoAd(adSlot, new TtAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(TAG, "code:" + code + ",message:" + message);
                if(listener != null){
                    // Both callbacks fire, so a listener that handles both sees the failure twice.
                    listener.onError();
                    listener.onNoAD();
                }
                if(!fillReported[0]) {
                    StatTracker.event("rewardvideo_fill", new StatParameter("rewardvideo_fill", "overtime"));
                    fillReported[0] = true;
                }
            }

            @Override
            public void onRewardVideoAdLoad(RewardVideoAdHandle rewardVideoAdHandle) {
                // Success is recorded only if no error came first in this load.
                if(!fillReported[0]) {
                    StatTracker.event("rewardvideo_fill", new StatParameter("rewardvideo_fill", "success"));
                }
                // Stored so that onRewardVideoCached can attach listeners to it and, with
                // autoShow, show it.
                rewardVideoAd = rewardVideoAdHandle;
                Logger.d(TAG, "TouTiaoAdView onRewardVideoAdLoad");
                if(listener != null){
                    listener.onADLoaded();
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.d(TAG, "TouTiaoAdView onRewardVideoCached");
                if(listener != null){
                    listener.onVideoCached();
                }
                // If no handle is stored, for example because it was already shown and cleared,
                // the cache event is still forwarded but no listeners are attached.
                if(rewardVideoAd == null){
                    return;
                }
                cacheAvailable = true;

                rewardVideoAd.setRewardAdInteractionListener(new RewardVideoAdHandle.RewardVideoInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.d(TAG, "TouTiaoAdView onAdShow");
                        if(listener != null){
                            listener.onADShow();
                        }
                        showTime = System.currentTimeMillis();
                        StatTracker.event("rewardvideo_show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.d(TAG, "TouTiaoAdView onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Logger.d(TAG, "TouTiaoAdView onAdClose");
                        // Watch time in whole seconds, truncated. Example: shown at 10000 ms and
                        // closed at 25500 ms records 15.
                        StatTracker.event("rewardvideo_time",
                                new StatParameter("rewardvideo_time", (System.currentTimeMillis() - showTime) / 1000));
                        if(listener != null){
                            // Reports whether this video's reward was verified; each load
                            // clears rewardVerified.
                            listener.onADClosed(rewardVerified);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.d(TAG, "TouTiaoAdView onVideoComplete");
                        if(listener != null){
                            listener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        Logger.d(TAG, "TouTiaoAdView onVideoError");
                        if(listener != null){
                            listener.onVideoError();
                            listener.onNoAD();
                        }
                        if(!fillReported[0]) {
                            StatTracker.event("rewardvideo_fill", new StatParameter("rewardvideo_fill", "overtime"));
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Logger.d(TAG, "TouTiaoAdView onRewardVerify:" + rewardVerify);
                        StatTracker.event("rewardvideo_completed");
                        // Kept so that onAdClose can report it; a later verify callback overwrites
                        // it.
                        rewardVerified = rewardVerify;
                        if(listener != null){
                            listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                        }
                    }
                });

                // Per cached ad, the first active download counts as one click, and later progress
                // updates are not counted again.
                final boolean[] clickReported = {false};

                rewardVideoAd.setDownloadListener(new AppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Logger.d(TAG, "TouTiaoAdView onIdle");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                        if(!clickReported[0]) {
                            StatTracker.event("rewardvideo_click");
                            clickReported[0] = true;
                        }
                        Logger.d(TAG, "TouTiaoAdView onDownloadActive");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                        Logger.d(TAG, "TouTiaoAdView onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                        Logger.d(TAG, "TouTiaoAdView onDownloadFailed");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.d(TAG, "TouTiaoAdView onDownloadFinished");
                        StatTracker.event("rewardvideo_install");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.d(TAG, "TouTiaoAdView onInstalled");
                        StatTracker.event("Ad_Install",
                                new StatParameter("ad_type", getType()),
                                new StatParameter("ad_source ", "TouTiao"),
                                new StatParameter("ad_place", position),
                                new StatParameter("ad_id", adId));
                        StatTracker.event("rewardvideo_installover");
                    }
                });
                if(autoShow) {
                    rewardVideoAd.showRewardVideoAd(activity);
                    Logger.d(TAG, "TouTiaoAdView RewardVideoAd showRewardVideoAd");
                    // Cleared so that getMttRewardVideoAd returns null afterwards and a repeat
                    // cache event does not attach listeners or show the ad again.
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * With autoShow off, this is how the caller gets the cached ad to show it itself.
     */
    public RewardVideoAdHandle getMttRewardVideoAd() {
        return rewardVideoAd;
    }

    public void setMttRewardVideoAd(RewardVideoAdHandle rewardVideoAd){
        this.rewardVideoAd = rewardVideoAd;
    }

    /**
     * Callbacks read the field when they fire, so a replacement also applies to a load already
     * running.
     */
    public void setAdLoadListener(@NotNull AdListener listener) {
        this.listener = listener;
    }

    public boolean isCacheAvailable() {
        return cacheAvailable;
    }

    @Override
    public String getType() {
        return "RewardVideo";
    }

    @Override
    public View getView() {
        // The video plays full screen from the activity, so there is no view to embed.
        return null;
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void clearAd() {

    }
}
