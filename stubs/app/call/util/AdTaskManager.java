/*
 * Part of the stand-in for the offer-wall SDK (its internals sit in app.call.util; the SDK itself
 * can't be had here): the state its tasks share (AdListFetchTask, AltAdListFetchTask,
 * ReportStepTask, AdResultHandler and the Get/Give/SpendMoney tasks), the base query of its requests
 * and the parsing of its offer lists. An offer list is a JSON array, or an object whose "offers" is
 * one, of {"label", "description", "flags", "package", "installed"}.
 */
package app.call.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AdTaskManager {
    /** Bound to the thread that builds the manager: the callbacks below run there. */
    final Handler handler;
    final HttpClient httpClient = new HttpClient();
    final String appId;

    String extraInfo;
    String sessionId;
    long timestamp;
    AdListCallback downloadCallback;
    AdListCallback infoCallback;
    PointsCallback adCallback;
    TotalMoneyCallback pointsCallback;
    GiveMoneyCallback dataCallback;
    SpendMoneyCallback countCallback;

    private volatile boolean deviceInfoSent;

    AdTaskManager(String appId) {
        this.appId = appId;
        this.handler = new AdResultHandler(this);
    }

    /** Sends this device's parameters once; a failed send is tried again by the next fetch. */
    void uploadDeviceInfo(Context context) {
        if (deviceInfoSent) {
            return;
        }
        try {
            httpClient.request(ApiUrls.deviceInfoUrlPath(),
                    getBaseQuery(context) + "&" + HttpClient.getDeviceParams(context));
            deviceInfoSent = true;
        } catch (IOException e) {
            extraInfo = e.getMessage();
        }
    }

    String getBaseQuery(Context context) {
        return "appid=" + HttpClient.encode(appId)
                + "&pkg=" + HttpClient.encode(context.getPackageName())
                + "&os=android&osv=" + HttpClient.encode(android.os.Build.VERSION.RELEASE);
    }

    /** The offers the server doesn't mark as installed. */
    static List<TaskInfo> parseUninstalledOffers(String json) throws JSONException {
        List<TaskInfo> offers = new ArrayList<>();
        JSONArray array = offerArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (!item.optBoolean("installed")) {
                offers.add(toTaskInfo(item));
            }
        }
        return offers;
    }

    /** The offers whose app isn't installed on this device. */
    static List<TaskInfo> parseOfferList(Context context, String json) throws JSONException {
        PackageManager packageManager = context.getPackageManager();
        List<TaskInfo> offers = new ArrayList<>();
        JSONArray array = offerArray(json);
        for (int i = 0; i < array.length(); i++) {
            TaskInfo offer = toTaskInfo(array.getJSONObject(i));
            if (!isInstalled(packageManager, offer.packageName)) {
                offers.add(offer);
            }
        }
        return offers;
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        if (packageName.isEmpty()) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static JSONArray offerArray(String json) throws JSONException {
        String text = json.trim();
        return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("offers");
    }

    private static TaskInfo toTaskInfo(JSONObject item) {
        return new TaskInfo(item.optString("label"), item.optString("description"),
                item.optInt("flags"), item.optString("package"));
    }

    interface AdListCallback {
        void getAdListSucceeded(List<TaskInfo> offers);

        void getAdListFailed(String message);
    }

    interface PointsCallback {
        void addPointsSucceeded(String label, String description, int flags);

        void addPointsFailed(String message);
    }

    interface TotalMoneyCallback {
        void getTotalMoneySuccessed(String sessionId, long timestamp);

        void getTotalMoneyFailed(String message);
    }

    interface GiveMoneyCallback {
        void giveMoneySuccess(long timestamp);

        void giveMoneyFailed(String message);
    }

    interface SpendMoneyCallback {
        void spendMoneySuccess(long timestamp);

        void spendMoneyFailed(String message);
    }
}
