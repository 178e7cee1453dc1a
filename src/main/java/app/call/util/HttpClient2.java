/*
 * Wraps one shared OkHttpClient with 10-second connect and read timeouts. GET parameters are
 * appended to the URL as query parameters, and POST parameters become a form-encoded body. Each
 * request is either executed on the calling thread, which gets the body back as a string, or
 * enqueued, with the result handed to an HttpCallback on the main thread through a Handler bound
 * to the main looper.
 */
package app.call.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient2 {
    /**
     * volatile so the double-checked locking in ensureInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile HttpClient2 instance;
    private OkHttpClient client;
    private Handler mainHandler;


    private HttpClient2() {
        mainHandler = new Handler(Looper.getMainLooper());

        client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The unsynchronized check avoids locking once the instance exists. The second check, inside
     * the lock, stops two racing threads from each building an instance.
     */
    private static HttpClient2 ensureInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }
        return instance;
    }

    public static HttpClient2 getInstance() {
        return ensureInstance();
    }

    public void asyncGet(String url, Map<String, String> parameters, HttpCallback callback) {
        String urlRequest = buildUrl(url, parameters);
        Request request = buildGetRequest(urlRequest);
        enqueue(request, callback);
    }

    /**
     * Blocks until the response arrives, and Android forbids network calls on the main thread, so
     * call this from a worker thread. Throws IOException on connection failure or timeout.
     */
    public String syncGet(String url, Map<String, String> parameters) throws IOException {
        String urlRequest = buildUrl(url, parameters);
        Request request = buildGetRequest(urlRequest);
        return executeSync(request);
    }

    public void asyncPost(String url, Map<String, String> parameters, HttpCallback callback) {
        Request request = buildPostRequest(url, parameters);
        enqueue(request, callback);
    }

    public String syncPost(String url, Map<String, String> parameters) throws IOException {
        Request request = buildPostRequest(url, parameters);
        return executeSync(request);
    }

    private void enqueue(Request request, HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            // Transport failures such as timeouts or refused connections land here. Only the
            // exception message reaches the callback, posted to the main thread.
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed(e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, before posting, because reading
                // it may still do network I/O. Any HTTP status, including 4xx and 5xx, goes to
                // success with its body.
                final String result = response.body().string();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                }
            }
        });
    }


    /**
     * The HTTP status is not checked, so an error page body is returned like any other.
     */
    private String executeSync(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        return body.string();
    }

    private Request buildGetRequest(String url) {
        return new Request.Builder()
                .addHeader("contentType", "application/json; charset=utf-8")
                .url(url)
                .build();
    }

    private Request buildPostRequest(String url, Map<String, String> parameters) {
        RequestBody requestBody = buildFormBody(parameters);
        return new Request.Builder()
                .addHeader("contentType", "application/json; charset=utf-8")
                .url(url)
                .post(requestBody)
                .build();
    }


    private String buildUrl(String url, Map<String, String> parameters) {
        if (url == null || parameters == null || parameters.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = parameters.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, parameters.get(key));
        }
        return builder.build().toString();
    }

    /**
     * A null or empty map yields an empty form body, so the POST is still sent with no fields.
     */
    private RequestBody buildFormBody(Map<String, String> parameters) {
        FormBody.Builder builder = new FormBody.Builder();
        if (parameters == null || parameters.isEmpty()) {
            return builder.build();
        }
        Set<String> keys = parameters.keySet();
        for (String key : keys) {
            builder.add(key, parameters.get(key));
        }
        return builder.build();
    }

}
