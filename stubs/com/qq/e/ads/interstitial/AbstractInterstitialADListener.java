/*
 * Stand-in for the GDT ad SDK's interstitial listener
 * (com.qq.e.ads.interstitial.AbstractInterstitialADListener); the real SDK can't be had here.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
