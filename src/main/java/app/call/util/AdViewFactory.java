package app.call.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdViewFactory {

    /**
     * Any unknown type falls back to a banner. Type 3 takes no position, so its caller must call
     * setPosition. For type 4 the position string is passed as the adUnitId argument.
     */
    public static AdView getAdView(int type, Activity activity, ViewGroup adContainer, AdListener listener,String position) {
        switch (type) {
            case 1:
                return createContainerAd(type, activity, adContainer, listener,position);
            case 2:
                return new GdtInterstitialAd(activity, listener,position);
            case 4:
                return new AdmobRewardVideoAd(activity, listener,position);
            case 5:
                return new TtRewardVideoAd(activity, listener,position);
            case 3:
                return new GdtRewardVideoAd(activity, listener);
            default:
                return new GdtBannerAd(activity, listener, adContainer,position);
        }
    }

    private static  AdView createContainerAd(int type, Context context, ViewGroup adContainer, AdListener listener,String position){
        return new GdtNativeAd(context, listener, adContainer,position);
    }
}
