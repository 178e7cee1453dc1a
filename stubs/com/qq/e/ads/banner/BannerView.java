/*
 * Stand-in for the GDT ad SDK's BannerView (com.qq.e.ads.banner), which can't be had here. loadAD
 * fills the view with a labelled placeholder and reports onADReceiv; the exposure is reported once
 * the view is on screen, a tap on it is a click. No network.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private boolean received;
    private boolean exposed;
    private boolean destroyed;

    /**
     * The size is ignored: the label always fills the width and wraps its height.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    /** Seconds between refreshes; the placeholder has no other ad to rotate in. */
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdPlaceholder.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            AdError error = AdPlaceholder.checkPlacement(appId, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            removeAllViews();
            View label = AdPlaceholder.label(getContext(), "banner", posId);
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            received = true;
            exposed = false;
            listener.onADReceiv();
            reportExposure();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdPlaceholder.post(this::reportExposure);
    }

    private void reportExposure() {
        if (received && !exposed && !destroyed && isAttachedToWindow() && listener != null) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        listener = null;
    }
}
