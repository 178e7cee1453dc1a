/*
 * Stand-in for the GDT ad SDK's NativeExpressAD (com.qq.e.ads.nativ), which can't be had here.
 * loadAD(n) hands n placeholder ad views to onADLoaded (or onNoAD without a placement id); each view
 * reports its render, exposure and clicks itself (see NativeExpressADView). No network.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId,
                           NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The option is only stored and never read, whereas the real SDK applies it to the video ads
     * it loads.
     */
    public void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    public void loadAD(int count) {
        AdPlaceholder.post(() -> {
            AdError error = AdPlaceholder.checkPlacement(appId, posId);
            if (error != null || count < 1) {
                listener.onNoAD(error != null ? error : new AdError(AdPlaceholder.NO_PLACEMENT, "no ad asked for"));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(context, size, posId, listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
