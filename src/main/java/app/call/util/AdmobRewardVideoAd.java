/*
 * Loads and shows an AdMob rewarded video, forwards its events to an AdListener and logs each
 * stage to StatTracker. loadAd clears the reward flag, installs a fresh listener on the
 * rewarded-video instance and starts the load; the video shows as soon as it loads. The close
 * callback reports whether onRewarded fired for this video. setPosition should run before loadAd,
 * because every stat event reads position.
 */
package app.call.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardVideoAd implements AdView {

    private RewardedVideoAd rewardedVideoAd;
    private String adUnitId;
    private Activity activity;
    private  static  final String TAG = "ac"+"h";
    private AdListener listener;
    private boolean rewarded;
    /**
     * Set when the video is shown; the close event measures watch time from it.
     */
    private long lastShowTime;
    private String position;

    public AdmobRewardVideoAd(Activity context, AdListener listener, String adUnitId){
        this.activity = context;
        this.listener = listener;
        // The instance comes from MobileAds for this activity and is reused by every loadAd call
        // on this object.
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd() {
        StatTracker.event("Ad_Request",
                new StatParameter("Ad_Request","RewardVideo"),new StatParameter("Ad_Request","Admob"),new StatParameter("Ad_Request", position),new StatParameter("Ad_Request", adUnitId));

        // Each video earns its own reward.
        rewarded = false;
        // Replaces any listener set by an earlier loadAd, so only the latest load's callbacks run.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.d(TAG,"onRewardedVideoAdLoaded");
                // Shows right away on load, so loadAd both fetches and plays; lastShowTime changes
                // only when show is called.
                if(rewardedVideoAd.isLoaded()){
                    rewardedVideoAd.show();
                    lastShowTime = System.currentTimeMillis();
                }

                StatTracker.event("Ad_DownloadResult",
                        new StatParameter("Ad_DownloadResult","RewardVideo"),new StatParameter("Ad_DownloadResult","Admob"),new StatParameter("Ad_DownloadResult", position),new StatParameter("Ad_DownloadResult", adUnitId),new StatParameter("Ad_DownloadResult", "Success"));

            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.d(TAG,"onRewardedVideoAdOpened");

                StatTracker.event("Ad_Display",
                        new StatParameter("Ad_Display","RewardVideo"),new StatParameter("Ad_Display","Admob"),new StatParameter("Ad_Display", position),new StatParameter("Ad_Display", adUnitId));
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.d(TAG,"onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.d(TAG,"onRewardedVideoAdClosed");
                // rewarded is cleared by each loadAd, so this reports this video's reward.
                listener.onADClosed(rewarded);
                // Watch time in whole seconds by integer division: shown at 10,000 ms and closed
                // at 45,500 ms logs 35.
                StatTracker.event("Ad_VideoWatchTime",
                        new StatParameter("Ad_VideoWatchTime","RewardVideo"),new StatParameter("Ad_VideoWatchTime","Admob"),new StatParameter("Ad_VideoWatchTime", position),new StatParameter("Ad_VideoWatchTime", adUnitId),new StatParameter("Ad_VideoWatchTime",(System.currentTimeMillis()-lastShowTime)/1000));
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Logger.d(TAG,"onRewarded");
                rewarded = true;
                listener.onReward();
                StatTracker.event("Ad_VideoWatchFinish",
                        new StatParameter("Ad_VideoWatchFinish","RewardVideo"),new StatParameter("Ad_VideoWatchFinish","Admob"),new StatParameter("Ad_VideoWatchFinish", position),new StatParameter("Ad_VideoWatchFinish", adUnitId));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.d(TAG,"onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errCode) {
                // A failed load reaches the listener as onRenderFail and is logged with result
                // "Overtime", whatever the error code.
                listener.onRenderFail();
                Logger.e(TAG,"onRewardedVideoAdFailedToLoad error code: "+errCode);
                StatTracker.event("Ad_DownloadResult",
                        new StatParameter("Ad_DownloadResult","RewardVideo"),new StatParameter("Ad_DownloadResult","Admob"),new StatParameter("Ad_DownloadResult", position),new StatParameter("Ad_DownloadResult", adUnitId),new StatParameter("Ad_DownloadResult", "Overtime"));
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.d(TAG,"onRewardedVideoCompleted");
            }
        });

        rewardedVideoAd.loadAd(adUnitId,
                new AdRequest.Builder().build());
    }

    /**
     * Size has no effect on this ad type.
     */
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
    public View getView() {
        // A rewarded video plays full screen and has no view to embed, so callers get null.
        return null;
    }

    @Override
    public String getType() {
        return "RewardVideo";
    }
}
