/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics, which can't be had here. The app only
 * fetches the instance (AnalyticsHelper), so that is all it offers: one per process.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Only getInstance is offered; the real class also has logEvent and setUserProperty.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context appContext;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }
}
