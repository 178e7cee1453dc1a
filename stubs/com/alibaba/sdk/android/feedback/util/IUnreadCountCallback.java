/*
 * Stand-in for the feedback SDK's unread-count callback
 * (com.alibaba.sdk.android.feedback.util.IUnreadCountCallback); the real SDK can't be had here.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String message);
}
