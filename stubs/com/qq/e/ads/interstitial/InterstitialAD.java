/*
 * Stand-in for the GDT ad SDK's InterstitialAD (com.qq.e.ads.interstitial), which can't be had here.
 * loadAD reports onADReceive; show() pops up a plain dialog holding a labelled placeholder and
 * reports the exposure; a tap on the placeholder is a click; closing the popup (back, a touch
 * outside, closePopupWindow) reports onADClosed. No network.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

/**
 * The real class also offers showAsPopupWindow; here only show() opens the popup.
 */
public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private Dialog popup;
    private boolean received;
    private boolean destroyed;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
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
            received = true;
            listener.onADReceive();
        });
    }

    /** Shows the received ad once; nothing happens before onADReceive or over a closing activity. */
    public void show() {
        if (!received || destroyed || popup != null || activity.isFinishing()) {
            return;
        }
        View label = AdPlaceholder.label(activity, "interstitial", posId);
        label.setOnClickListener(v -> {
            if (listener != null) {
                listener.onADClicked();
            }
        });
        popup = new Dialog(activity);
        popup.setContentView(label);
        popup.setCanceledOnTouchOutside(true);
        popup.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onADClosed();
            }
        });
        popup.show();
        AdPlaceholder.post(() -> {
            if (listener != null && popup != null && popup.isShowing()) {
                listener.onADExposure();
            }
        });
    }

    public void closePopupWindow() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        closePopupWindow();
        popup = null;
    }
}
