package app.call.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdViewFactory {

    /**
     * Any unknown type falls back to a banner. Type 3 takes no ad id: it has its own. The position
     * is set afterwards with setPosition. For type 4 the ad id is passed as the adUnitId argument.
     */
    public static AdView getAdView(int type, Activity activity, ViewGroup adContainer, AdListener listener,String adId) {
        switch (type) {
            case 1:
                return createContainerAd(type, activity, adContainer, listener,adId);
            case 2:
                return new GdtInterstitialAd(activity, listener,adId);
            case 4:
                return new AdmobRewardVideoAd(activity, listener,adId);
            case 5:
                return new TtRewardVideoAd(activity, listener,adId);
            case 3:
                return new GdtRewardVideoAd(activity, listener);
            default:
                return new GdtBannerAd(activity, listener, adContainer,adId);
        }
    }

    private static  AdView createContainerAd(int type, Context context, ViewGroup adContainer, AdListener listener,String adId){
        return new GdtNativeAd(context, listener, adContainer,adId);
    }
}
