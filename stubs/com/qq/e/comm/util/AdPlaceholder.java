/*
 * Part of the stand-in for the GDT ad SDK (com.qq.e.*), which can't be had here: the shared bits of
 * its stand-in ads. An ad "loads" into a plain labelled TextView and reports its callbacks on the
 * main thread, as the SDK does. An ad without a placement id gets no fill.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public final class AdPlaceholder {
    /** The error code the SDK gives when a request names no placement. */
    public static final int NO_PLACEMENT = 4001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {
    }

    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /** Null when the placement can be filled, else the error the load reports. */
    public static AdError checkPlacement(String appId, String posId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            return new AdError(NO_PLACEMENT, "no app or placement id");
        }
        return null;
    }

    public static TextView label(Context context, String kind, String posId) {
        TextView view = new TextView(context);
        view.setText("Ad placeholder (" + kind + ", " + posId + ")");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
