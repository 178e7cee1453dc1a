/*
 * Loads a GuangDianTong rewarded video after asking for runtime permissions, shows it once loaded,
 * and forwards its events to an AdListener while logging them to StatTracker. loadAd only requests
 * permissions; the callback then calls loadRewardVideo, which clears the reward flag, builds a new
 * RewardVideoAD and starts the load. onReward sets the flag that onADClose later reports. The ad
 * id is fixed inside the class, so the factory passes none.
 */
package app.call.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd implements  AdView {

    private static final String TAG = "ac" + "g";
    /**
     * Reset at each load and set by onReward; onADClose passes it to onADClosed.
     */
    private boolean rewarded;
    private RewardVideoAD rewardVideoAd;
    /**
     * Time the video page showed; the close event logs watch time from it.
     */
    private long showTime;
    private Activity activity;
    private AdListener listener;
    private String position;

    /**
     * Takes no ad id, unlike the other ad types; getAdId supplies a fixed one.
     */
    public GdtRewardVideoAd(Activity context,AdListener adListener) {
        activity = context;
        listener = adListener;
    }

    /**
     * Asks for storage and phone-state permissions on API 23 and up. The load runs from the
     * callback whatever was granted; below 23 the permissions came with the install and the
     * callback runs at once.
     */
    private void requestPermissions(PermissionUtil.PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            PermissionUtil.requestPermissions(activity, permissions, callback);
        } else {
            callback.onRequestPermissionsResult(new String[0], new int[0]);
        }
    }

    @Override
    public void loadAd() {
        requestPermissions(new PermissionUtil.PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // Loads whatever the grant results are, so a denied permission does not stop the
                // ad.
                loadRewardVideo();
            }
        });
    }

    private void loadRewardVideo() {
        // Each video earns its own reward.
        rewarded = false;

        StatTracker.event("Ad_Request",
            new StatParameter("ad_type","RewardVideo"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", getAdId()));

        // Each load builds a new RewardVideoAD that replaces the previous one, so the hasShown and
        // expiry checks in onADLoad refer to this load only.
        rewardVideoAd = new RewardVideoAD(activity, "YOUR_GDT_APP_ID",
                getAdId(), new RewardVideoADListener() {
            /**
             * 激励视频广告页面展示
             */
            @Override
            public void onADShow() {

                // Logs an empty message; the event name travels in the tag.
                Logger.e(TAG + "onADShow: ", "");
                showTime = System.currentTimeMillis();

                StatTracker.event("Ad_Display",
                    new StatParameter("ad_type","RewardVideo"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", getAdId()));

                listener.onADShow();
            }

            /**
             * 激励视频广告曝光
             */
            @Override
            public void onADExpose() {
                Logger.e(TAG + "onADExpose: ", "");

                // Reaches the listener as onADExposure, separate from onADShow, which fires when
                // the page shows.
                listener.onADExposure();
            }

            /**
             * 激励视频触发激励（观看视频大于一定时长或者视频播放完毕）
             */
            @Override
            public void onReward() {
                Logger.e(TAG + "onReward: ", "");
                StatTracker.event("Ad_VideoWatchFinish",
                    new StatParameter("ad_type", "RewardVideo"), new StatParameter("ad_source ", "GuangDianTong"),
                    new StatParameter("ad_place", position), new StatParameter("ad_id", getAdId()));

                // Cleared by each load, so a later close reports only its own video's reward.
                rewarded = true;
                listener.onReward();
            }

            /**
             * 激励视频广告被点击
             */
            @Override
            public void onADClick() {
                Logger.e(TAG + "onADClick: ", "");

                listener.onADClicked();
                StatTracker.event("Ad_Click",
                    new StatParameter("ad_type","RewardVideo"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", getAdId()));

            }

            /**
             * 视频播放完成回调
             */
            @Override
            public void onVideoComplete() {
                Logger.e(TAG + "onVideoComplete: ", "");

                listener.onVideoComplete();
            }

            /**
             * 激励视频被关闭
             */
            @Override
            public void onADClose() {

                Logger.e(TAG + "onADClose: ", "");

                listener.onADClosed(rewarded);

                // Watch time in whole seconds: shown at 5,000 ms and closed at 37,900 ms logs 32.
                StatTracker.event("Ad_VideoWatchTime",
                     new StatParameter("ad_type", "RewardVideo"), new StatParameter("ad_source ", "GuangDianTong"),
                     new StatParameter("ad_place", position), new StatParameter("ad_id", getAdId()),
                new StatParameter("time ",(System.currentTimeMillis()-showTime)/1000));
            }

            /**
             * 广告加载成功，未展示且未过期时直接展示
             */
            @Override
            public void onADLoad() {
                Logger.e(TAG + "onADLoad: ", "");

                // onADLoaded reaches the listener before the ad shows, and it fires even when the
                // show below is skipped.
                listener.onADLoaded();
                StatTracker.event("Ad_DownloadResult",
                    new StatParameter("ad_type","RewardVideo"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_id", getAdId()),new StatParameter("ad_place", position),new StatParameter("result ", "Success"));

                // Shows only if the ad has not been shown and at least a second remains before
                // expiry: with expiry 60,000 and elapsedRealtime 59,500, the test 59,500 < 59,000
                // fails and nothing shows.
                if (!rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < (rewardVideoAd.getExpireTimestamp() - 1000)) {
                    rewardVideoAd.showAD();
                }
            }

            /**
             * 广告加载失败时回调
             */
            @Override
            public void onError(AdError error) {
                Logger.e(TAG + "adError: ", error.toString());
                // Load errors reach the listener as onError and are logged as "Overtime", whatever
                // the error.
                listener.onError();
                StatTracker.event("Ad_DownloadResult",
                    new StatParameter("ad_type","RewardVideo"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", getAdId()),new StatParameter("result ", "Overtime"));
            }

            /**
             * 视频素材缓存成功时回调该方法
             */
            @Override
            public void onVideoCached() {
                Logger.e(TAG + "onVideoCached: ", "");
                listener.onVideoCached();
            }
        });
        // Starts the load; everything after it, including showing, runs from the listener.
        rewardVideoAd.loadAD();
    }



    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void setPosition(String position) {
        this.position=position;
    }

    @Override
    public void clearAd() {

    }

    @Override
    public String getType() {
        return "RewardVideo";
    }

    @Override
    public View getView() {
        // Full-screen ad with no view to embed, so callers get null.
        return null;
    }

    private String getAdId(){
        return "YOUR_GDT_REWARD_VIDEO_POS_ID";
    }
}
