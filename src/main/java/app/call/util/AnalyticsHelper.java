/*
 * Hands out one shared helper whose event and user-property methods have empty bodies, so calls to
 * them record nothing; only the instance lookup touches Firebase Analytics.
 */
package app.call.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sollavex.global.GlobalApplication;

public class AnalyticsHelper {
    private static AnalyticsHelper instance = new AnalyticsHelper();

    static FirebaseAnalytics firebaseAnalytics;

    public static AnalyticsHelper getInstance(Context context) {
        return getInstance();
    }

    /**
     * Each call refreshes the static Firebase handle from the application context before returning
     * the single instance; the Context overload ignores its argument and lands here.
     */
    public static AnalyticsHelper getInstance() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(GlobalApplication.get());
        return instance;
    }

    public void sendAnalytics(Context context, String action, Bundle params) {
    }

    public void sendFirebaseAnalytics(Context context, String action) {
    }

    public void sendFirebaseAnalytics(Context context, String category, Object content) {
    }

    public void sendUserProperty(String key, String value) {
    }
}
