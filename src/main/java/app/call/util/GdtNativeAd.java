/*
 * Loads one GDT native express ad into a container supplied by the caller. loadAd records
 * Ad_Request and builds a NativeExpressAD sized from setSize, or full width and automatic height
 * if no size was set. It sets muted video options and requests a single ad. onADLoaded swaps any
 * earlier ad view for the new one at the front of the container and renders it. Every other SDK
 * callback logs, records statistics where relevant and forwards to the AdListener when one is set.
 * Size is read only when the ad object is built, so setSize has to come before loadAd.
 */
package app.call.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.sollavex.global.GlobalApplication;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GdtNativeAd implements AdView {

    /**
     * Hosts the ad view. getView returns it, and onADLoaded and clearAd add the ad view to it and
     * remove it.
     */
    @Nullable
    private ViewGroup container;
    private Context context;
    /**
     * The ad view now in the container; each successful load replaces it.
     */
    private NativeExpressADView adView;
    private AdListener listener;
    private String adId;
    private String position;
    /**
     * Passed to onADClosed. Nothing here sets it, so it stays false.
     */
    private boolean closeFlag;
    private NativeExpressAD nativeAd;
    private static String TAG = "ack";

    /**
     * Holds width and height in that order. Zero in either slot means buildAdSize uses the SDK
     * default for that dimension.
     */
    private int[] size = new int[2];

    public GdtNativeAd(Context context, AdListener listener, @NotNull ViewGroup container, String adId){
        this.context = context;
        this.listener = listener;
        this.container = container;
        this.adId = adId;
    }

    @Override
    public void loadAd() {
        loadAdInternal();
    }

    private void loadAdInternal() {
        StatTracker.event("Ad_Request",
                new StatParameter("ad_type", getType()),
                new StatParameter("ad_source ", "GuangDianTong"),
                new StatParameter("ad_place", position),
                new StatParameter("ad_id", adId));

        // The SDK object gets the application context rather than the stored context. Each
        // callback reads position and listener when it fires, not when the object is built.
        nativeAd = new NativeExpressAD(GlobalApplication.get(), buildAdSize(), "YOUR_GDT_APP_ID", adId,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // An earlier ad view is taken out and destroyed before it is replaced, so
                        // repeated loads do not keep old ads rendering or piling up.
                        if (adView != null) {
                            container.removeView(adView);
                            adView.destroy();
                        }
                        // Only the first view is used, which matches loadAD(1) asking for a single
                        // ad.
                        adView = list.get(0);
                        // Rendering is asynchronous here; onRenderSuccess or onRenderFail reports
                        // the outcome later.
                        adView.render();

                        // Index 0 places the ad ahead of the container's other children, so in a
                        // stacking layout they draw over it.
                        container.addView(adView, 0);
                        StatTracker.event("Ad_DownloadResult",
                                new StatParameter("ad_type", getType()),
                                new StatParameter("ad_source ", "GuangDianTong"),
                                new StatParameter("ad_place", position),
                                new StatParameter("ad_id", adId),
                                new StatParameter("result ", "Success"));
                        if (listener != null) {
                            listener.onADLoaded();
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        Logger.e(TAG, "onRenderFail");
                        if (listener != null) {
                            listener.onRenderFail();
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        Logger.e(TAG, "onRenderSuccess");
                        if (listener != null) {
                            listener.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        Logger.e(TAG, "onADExposure");
                        // Unlike the interstitial, there is no guard here, so Ad_Display is
                        // recorded on every exposure callback.
                        StatTracker.event("Ad_Display",
                                new StatParameter("ad_type", getType()),
                                new StatParameter("ad_source ", "GuangDianTong"),
                                new StatParameter("ad_place", position),
                                new StatParameter("ad_id", adId));
                        if (listener != null) {
                            listener.onADExposure();
                        }
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        Logger.e(TAG, "onADClicked");
                        StatTracker.event("Ad_Click",
                                new StatParameter("ad_type", getType()),
                                new StatParameter("ad_source ", "GuangDianTong"),
                                new StatParameter("ad_place", position),
                                new StatParameter("ad_id", adId));
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        Logger.e(TAG, "onADClosed");
                        if (listener != null) {
                            // Forwards closeFlag, which is false in the code shown.
                            listener.onADClosed(closeFlag);
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                        Logger.e(TAG, "onADLeftApplication");
                        if (listener != null) {
                            listener.onADLeftApplication();
                        }
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                        Logger.e(TAG, "onADOpenOverlay");
                        if (listener != null) {
                            listener.onADOpenOverlay();
                        }
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                        Logger.e(TAG, "onADCloseOverlay");
                        if (listener != null) {
                            listener.onADCloseOverlay();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Logger.e(TAG, "ErrorMsg: " + adError.getErrorMsg() +",ErrorCode: " + adError.getErrorCode());
                        // Any no-ad error is recorded as "Overtime", whatever its code; the code
                        // and message only go to the log.
                        StatTracker.event("Ad_DownloadResult",
                                new StatParameter("ad_type", getType()),
                                new StatParameter("ad_source ", "GuangDianTong"),
                                new StatParameter("ad_place", position),
                                new StatParameter("ad_id", adId),
                                new StatParameter("result ", "Overtime"));
                        if (listener != null) {
                            listener.onNoAD();
                        }
                    }
                });

        // 加载前设置视频广告选项
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Asks for one ad, in line with onADLoaded using only list.get(0).
        nativeAd.loadAD(1);

    }


    // 未设置尺寸时使用默认宽高
    private ADSize buildAdSize(){
        // Example: setSize(0, 250) gives FULL_WIDTH by 250, and never calling setSize gives
        // FULL_WIDTH by AUTO_HEIGHT.
        int width = size[0] == 0 ? ADSize.FULL_WIDTH : size[0];
        int height = size[1] == 0 ? ADSize.AUTO_HEIGHT : size[1];
        return new ADSize(width, height);
    }

    @Override
    public void clearAd() {
        // Takes the ad view out of the container and then releases it. The adView field still
        // holds the reference afterwards.
        container.removeView(adView);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setSize(int width, int height) {
        // Takes effect only at the next loadAd, because buildAdSize reads the array only while the
        // ad object is being built.
        size[0] = width;
        size[1] = height;
    }

    @Override
    public View getView() {
        // Returns the host container rather than the ad view, so callers get a view even before
        // any ad has loaded.
        return container;
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getType() {
        return "Native";
    }
}
