/*
 * Stand-in for the TT ad SDK's ad manager (named TtAdManager in this app), which can't be had here:
 * it makes the loaders (TtAdNative) of the placeholder ads.
 */
package app.call.util;

import android.content.Context;

public final class TtAdManager {
    private final Context appContext;
    private final TtAdConfig config;

    TtAdManager(Context appContext, TtAdConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    public TtAdNative createAdNative(Context context) {
        return new TtAdNative(config);
    }

    /** The real SDK asks for the phone-state and location permissions here; the placeholders read neither. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
