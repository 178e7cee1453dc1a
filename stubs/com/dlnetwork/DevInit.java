/*
 * Stand-in for the offer-wall SDK's entry point com.dlnetwork.DevInit, which can't be had here.
 * a(context, url, query) reports one step of an offer to the offer-wall server: a GET of url?query,
 * whose answer is not read. The server can't be had either; see app.call.util.ApiUrls for the
 * setting that names one. A report that can't be sent is dropped, as ReportStepTask expects.
 */
package com.dlnetwork;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DevInit {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private DevInit() {
    }

    /** Returns whether the server took the report. */
    public static boolean a(Context context, String url, String query) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url + "?" + query).build()).execute()) {
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
