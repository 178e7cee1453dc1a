/*
 * Stand-in for the feedback SDK's entry point (com.alibaba.sdk.android.feedback.impl.FeedbackAPI),
 * which can't be had here. init keeps the application; openFeedbackActivity opens the plain
 * FeedbackActivity with the back icon set here; with no feedback service there is never a reply, so
 * the unread count is 0 (an error before init).
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public final class FeedbackAPI {
    static final int NOT_INITIALIZED = -1;

    private static Application application;
    static int backIcon;

    private FeedbackAPI() {
    }

    /**
     * appKey and appSecret are ignored in this stub, unlike the feedback SDK, which uses them to
     * identify the app to its feedback service.
     */
    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void setBackIcon(int drawableRes) {
        backIcon = drawableRes;
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            return;
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(NOT_INITIALIZED, "FeedbackAPI.init was not called");
        } else {
            callback.onSuccess(0);
        }
    }
}
