/*
 * Part of the stand-in for the offer-wall SDK (its internals sit in app.call.util; the SDK itself
 * can't be had here): its HTTP client, a GET through OkHttp, and the device parameters that go with
 * every list query. No address is set unless ApiUrls' setting names a server.
 */
package app.call.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static String savedParams;

    /**
     * GETs url?query and returns the body, or null when the server answers with an error status.
     * Throws when no server is set or it can't be reached.
     */
    public String request(String url, String query) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no offer-wall server is set");
        }
        Request request = new Request.Builder().url(url + "?" + query).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.string() : null;
        }
    }

    /**
     * "device_param=VALUE": the value saved by saveParams once the server has seen this device,
     * else this device's model, Android version and app package.
     */
    static String getDeviceParams(Context context) {
        String value;
        synchronized (HttpClient.class) {
            value = savedParams;
        }
        if (TextUtils.isEmpty(value)) {
            value = encode(Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + context.getPackageName());
        }
        return DeviceConfig.DEVICE_PARAM_KEY + "=" + value;
    }

    static synchronized void saveParams(String params) {
        savedParams = params;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
