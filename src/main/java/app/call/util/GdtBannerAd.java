/*
 * Shows a GuangDianTong banner in a container the caller supplies, forwarding its events to an
 * AdListener and logging each one to StatTracker. getBannerView builds the BannerView lazily on
 * the first loadAd and keeps it until clearAd destroys it; the next loadAd then builds a fresh
 * one. The view is added to the container only when an ad arrives. setPosition should come before
 * loadAd, because the request event reads position.
 */
package app.call.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd implements AdView {

    private ViewGroup container;

    private Activity activity;

    private AdListener listener;

    private BannerView bannerView;
    private String position;

    private String adId;

    public GdtBannerAd(Activity activity,AdListener listener,ViewGroup adContainer,String id) {
        this.activity = activity;
        this.listener = listener;
        this.container = adContainer;
        this.adId = id;
    }

    /**
     * Returns the cached view when present, so repeated loadAd calls reuse one view and one
     * listener.
     */
    private BannerView getBannerView() {
        if (bannerView != null) return bannerView;

        bannerView = new BannerView(activity, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");

        // Refresh interval handed to the SDK; each refresh that gets an ad runs through onADReceiv
        // again.
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {

            private long lastExposureTime;

            @Override
            public void onNoAD(AdError error) {
                StatTracker.event("Ad_DownloadResult",
                    new StatParameter("ad_type","Banner"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", adId),new StatParameter("result ", "Overtime"));
                // No ad is logged as "Overtime" and reported as onNoAD, and the container is left
                // untouched.
                listener.onNoAD();
            }

            @Override
            public void onADReceiv() {

                StatTracker.event("Ad_DownloadResult",
                    new StatParameter("ad_type","Banner"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", adId),new StatParameter("result ", "Success"));

                // The view joins the container only after an ad arrives, so a failed load leaves
                // the container unchanged; a refresh or a later load finds it there already.
                if (bannerView.getParent() == null) {
                    container.addView(bannerView);
                }

                // onADReceiv reaches the listener before onADLoaded for each ad received.
                listener.onADReceiv();

                listener.onADLoaded();
            }


            @Override
            public void onADExposure() {
                super.onADExposure();

                lastExposureTime = System.currentTimeMillis();
                StatTracker.event("Ad_Display",
                        new StatParameter("ad_type","Banner"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", adId));

                // Exposure reaches the listener as onADShow.
                listener.onADShow();
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatTracker.event("Ad_Click",
                        new StatParameter("ad_type","Banner"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", adId));
                listener.onADClicked();
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
            }
        });
        return bannerView;
    }

    @Override
    public void loadAd() {
        StatTracker.event("Ad_Request",
                new StatParameter("ad_type","Banner"),new StatParameter("ad_source ","GuangDianTong"),new StatParameter("ad_place", position),new StatParameter("ad_id", adId));

        getBannerView().loadAD();
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void clearAd() {
        // Removes the view before destroying it, so the container never holds a destroyed view;
        // nulling the field makes getView return null and makes the next loadAd build a new
        // banner.
        container.removeView(bannerView);
        if (bannerView!=null){
            bannerView.destroy();
            bannerView = null;
        }

    }

    @Override
    public View getView() {
        // Null before the first loadAd and after clearAd.
        return bannerView;
    }

    @Override
    public void setPosition(String position) {
        this.position=position;
    }

    @Override
    public String getType() {
        return "Banner";
    }
}
