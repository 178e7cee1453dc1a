/*
 * Stand-in for the TT ad SDK's entry point (named TtAdSdk in this app), which can't be had here.
 * init keeps the configuration; getAdManager hands out the one TtAdManager, null before init.
 */
package app.call.util;

import android.content.Context;

public final class TtAdSdk {
    private static TtAdManager adManager;

    private TtAdSdk() {
    }

    public static synchronized void init(Context context, TtAdConfig config) {
        if (adManager == null) {
            adManager = new TtAdManager(context.getApplicationContext(), config);
        }
    }

    public static synchronized TtAdManager getAdManager() {
        return adManager;
    }
}
