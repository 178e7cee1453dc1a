/*
 * Wraps a GDT interstitial ad behind the AdView interface. loadAd first asks for storage and
 * phone-state permissions, then builds a fresh InterstitialAD, attaches a listener and starts the
 * load. The SDK callbacks record statistics tagged with ad type, source, position and id, pass
 * each event on to the AdListener, and show the ad as soon as it arrives. The exposed flag holds
 * display reporting to one per load. Position is read each time an event fires, so ad_place is
 * null unless setPosition ran first.
 */
package app.call.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class GdtInterstitialAd implements AdView{

    private static final String TAG = "acj";

    private Activity activity;
    /**
     * The current ad. createInterstitialAd destroys it before making the next one, and onADReceive
     * shows the ad through this field.
     */
    private InterstitialAD interstitialAd;
    private AdListener listener;
    private String adId;
    private String position;
    /**
     * Epoch milliseconds of the first exposure in the current load.
     */
    private long displayTime;
    /**
     * Keeps Ad_Display and onADShow to one report per load; each load clears it.
     */
    boolean exposed = false;

    public GdtInterstitialAd(Activity activity, AdListener listener, String adId){
        this.activity = activity;
        this.listener = listener;
        this.adId = adId;
    }

    /**
     * Asks only on API 23 and later. Below that the permissions came with the install, no request
     * is made and the callback runs at once.
     */
    private void requestStoragePermission(final PermissionUtil.PermissionCallback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            PermissionUtil.requestPermissions(activity, permissions, callback);
        } else {
            callback.onRequestPermissionsResult(new String[0], new int[0]);
        }
    }

    @Override
    public void loadAd() {
        // The callback ignores the grant results, so the load goes ahead whether or not the
        // permissions were granted.
        requestStoragePermission(new PermissionUtil.PermissionCallback() {

            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                loadAdInternal();
            }

        });

    }

    private void loadAdInternal() {
        // Cleared before each request so that the next load's first exposure is reported again.
        exposed = false;
        StatTracker.event("Ad_Request",
                new StatParameter("ad_type", getType()),
                new StatParameter("ad_source ", "GuangDianTong"),
                new StatParameter("ad_place", position),
                new StatParameter("ad_id", adId));

        // createInterstitialAd also stores the new ad in interstitialAd, which is the object
        // onADReceive later shows.
        InterstitialAD iad = createInterstitialAd();
        iad.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Logger.d(TAG, String.format(Locale.getDefault(), "LoadInterstitialAd Fail, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                // Every no-ad error is reported with result "Overtime", whatever its error code.
                StatTracker.event("Ad_DownloadResult",
                        new StatParameter("ad_type", getType()),
                        new StatParameter("ad_source ", "GuangDianTong"),
                        new StatParameter("ad_place", position),
                        new StatParameter("ad_id", adId),
                        new StatParameter("result ", "Overtime"));
                listener.onNoAD();
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Logger.d(TAG, "onADExposure");
                // Further exposure callbacks in the same load are ignored, so Ad_Display and
                // onADShow fire at most once per load.
                if(!exposed) {
                    StatTracker.event("Ad_Display",
                            new StatParameter("ad_type", getType()),
                            new StatParameter("ad_source ", "GuangDianTong"),
                            new StatParameter("ad_place", position),
                            new StatParameter("ad_id", adId));

                    displayTime = System.currentTimeMillis();
                    listener.onADShow();
                    exposed = true;
                }
            }

            @Override
            public void onADReceive() {
                Logger.d(TAG, "onADReceive");
                StatTracker.event("Ad_DownloadResult",
                        new StatParameter("ad_type", getType()),
                        new StatParameter("ad_source ", "GuangDianTong"),
                        new StatParameter("ad_place", position),
                        new StatParameter("ad_id", adId),
                        new StatParameter("result ", "Success"));

                // The ad is shown as soon as it is received, so the caller cannot hold it back for
                // later.
                listener.onADReceiv();
                listener.onADLoaded();
                interstitialAd.show();
            }

            @Override
            public void onADClosed() {
                Logger.d(TAG, "onADClosed");
                super.onADClosed();
                // Always passes false, because no reward is tied to an interstitial.
                listener.onADClosed(false);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatTracker.event("Ad_Click",
                        new StatParameter("ad_type", getType()),
                        new StatParameter("ad_source ", "GuangDianTong"),
                        new StatParameter("ad_place", position),
                        new StatParameter("ad_id", adId));
                listener.onADClicked();
            }
        });

        iad.loadAD();
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }


    /**
     * 创建一个新的插屏广告
     */
    private InterstitialAD createInterstitialAd() {
        // 如果上一个广告未被销毁，清理上一个广告
        if (interstitialAd != null) {
            interstitialAd.closePopupWindow();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // The app id is fixed here, and adId picks the placement.
        interstitialAd = new InterstitialAD(activity, "YOUR_GDT_APP_ID", adId);
        return interstitialAd;
    }

    @Override
    public String getType() {
        return "Interstitial";
    }

    @Override
    public View getView() {
        // There is no view to embed, because the ad opens in its own popup window.
        return null;
    }

    @Override
    public void setSize(int width, int height) {

    }

    /**
     * Does nothing. The ad is only released when the next load replaces it in
     * createInterstitialAd.
     */
    @Override
    public void clearAd() {
    }

}
