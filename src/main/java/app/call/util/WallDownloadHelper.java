/*
 * Moves each offer through numbered states held on its WallDownloadData: 0 not started, 1
 * downloading, 2 file saved, 3 installed. Values above 3 are never set here but are kept.
 * getRefreshAds fills downloadList. downloadApp moves an offer to 1, then to 2 or back to 0. The
 * package receiver moves it to 3, and reportStep passes each step to the SDK. Everything runs on
 * one singleton whose context, set by init, gates fetching and reporting.
 */
package app.call.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollavex.integralwall.data.WallDownloadData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The offers of the download wall and what happened to each: it fetches the offers through the
 * offer-wall SDK (AdTaskManager and its list task), downloads an offer's APK, watches for its
 * install, and keeps the offers that are under way across restarts (saveUnfinishData, read back
 * by init). An offer's description carries the address of its APK. Listeners are called on the
 * main thread.
 */
public class WallDownloadHelper {
    private static final String TAG = "WallDownloadHelper";
    private static final String KEY_UNFINISHED = "wall_download_unfinished";
    private static final int PAGE_SIZE = 20;

    private static final WallDownloadHelper INSTANCE = new WallDownloadHelper();

    public interface AdLoadListener {
        void onLoadAdFinish(ArrayList<WallDownloadData> list);
    }

    public interface AppStateListener {
        void updateState(String packName, int state);

        void updateProgress(String packName, int progress, int adType);
    }

    /**
     * Background work posts through this handler, so download state and progress changes and
     * listener calls happen on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed out as-is by getDownloadList and to load listeners, so callers see later changes to
     * the same list.
     */
    private final ArrayList<WallDownloadData> downloadList = new ArrayList<>();
    private final List<AdLoadListener> pendingListeners = new ArrayList<>();
    /**
     * Package names whose download is running; an entry is removed only in the main-thread post
     * after that download ends.
     */
    private final List<String> downloading = new ArrayList<>();
    private OkHttpClient httpClient;
    private AdTaskManager adTaskManager;
    private AppStateListener appStateListener;
    private Context context;
    /**
     * True from the start of a fetch until deliverAds. Refresh requests meanwhile only queue their
     * listener.
     */
    private boolean fetching;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI is package:<name>, so its scheme-specific part is the package name.
            Uri data = intent.getData();
            if (data != null) {
                onPackageAdded(data.getSchemeSpecificPart());
            }
        }
    };

    public static WallDownloadHelper getInstance() {
        return INSTANCE;
    }

    private WallDownloadHelper() {
    }

    /**
     * Once: watches installs, reads back the offers under way and starts fetching the offers.
     */
    public void init(Activity activity) {
        // context doubles as the done-once flag, so later calls change nothing.
        if (context != null) {
            return;
        }
        context = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
        // Restored offers are in the list before the first fetch, so the fetch's contains check
        // keeps them from being added twice.
        restoreUnfinishData();
        getRefreshAds(null);
    }

    public ArrayList<WallDownloadData> getDownloadList() {
        return downloadList;
    }

    public AppStateListener getAppStateListener() {
        return appStateListener;
    }

    public void setAppStateListener(AppStateListener appStateListener) {
        this.appStateListener = appStateListener;
    }

    /**
     * The offer of that package, or null when the wall has none.
     */
    public WallDownloadData getAdPackage(String packageName) {
        for (WallDownloadData data : downloadList) {
            if (TextUtils.equals(packageName, data.getAppPackName())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Fetches the offers again and adds the new ones (not installed here) to downloadList; the
     * listener then gets downloadList, as it was if the fetch failed.
     */
    public void getRefreshAds(AdLoadListener listener) {
        // The listener is queued before the checks, so a request made during a running fetch is
        // still answered when that fetch ends.
        if (listener != null) {
            pendingListeners.add(listener);
        }
        if (fetching) {
            return;
        }
        // Before init there is nothing to fetch with. Queued listeners get the still-empty list at
        // once.
        if (context == null) {
            deliverAds();
            return;
        }
        fetching = true;
        if (adTaskManager == null) {
            // Made once and reused, so its downloadCallback is replaced on each fetch.
            adTaskManager = new AdTaskManager(OfferWallConfig.appId);
        }
        adTaskManager.downloadCallback = new AdTaskManager.AdListCallback() {
            @Override
            public void getAdListSucceeded(List<TaskInfo> offers) {
                for (TaskInfo offer : offers) {
                    WallDownloadData data = toWallDownloadData(offer);
                    // An offer already listed or already installed is skipped. For example, of
                    // offers A, B and C with B listed and C installed, only A is added.
                    if (!downloadList.contains(data) && !AppUtils2.isInstalled(context, data.getAppPackName())) {
                        downloadList.add(data);
                    }
                }
                deliverAds();
            }

            @Override
            public void getAdListFailed(String message) {
                Logger.w(TAG, "offers not loaded: " + message);
                deliverAds();
            }
        };
        // The fetch runs off the calling thread and reports through the callback set just above.
        // fetching stays true until one of the callback's two methods calls deliverAds.
        ThreadUtils.runOnAsyncThread(new AdListFetchTask(adTaskManager, context, 1, PAGE_SIZE));
    }

    private void deliverAds() {
        fetching = false;
        // Clearing fetching and copying the queue first lets a listener start a new refresh from
        // its callback without disturbing this loop.
        List<AdLoadListener> listeners = new ArrayList<>(pendingListeners);
        pendingListeners.clear();
        for (AdLoadListener listener : listeners) {
            listener.onLoadAdFinish(downloadList);
        }
    }

    private static WallDownloadData toWallDownloadData(TaskInfo offer) {
        WallDownloadData data = new WallDownloadData();
        // Every offer fetched here gets the same ad type, and the package name doubles as the ad
        // id, so reportStep sends the package name.
        data.setAdType(WallDownloadData.AD_TYPE_DIANJOY);
        data.setAppName(offer.getLabel());
        data.setAppPackName(offer.packageName);
        data.setAppAdId(offer.packageName);
        data.setDownload_url(offer.getDescription());
        data.setDownloadPath(data.getPath());
        return data;
    }

    /**
     * Downloads the offer's APK to its path in the background: state 1 while it runs, 2 once the
     * file is there, back to 0 when it fails. Progress goes to the app-state listener.
     */
    public void downloadApp(final WallDownloadData data) {
        final String packageName = data.getAppPackName();
        if (downloading.contains(packageName)) {
            return;
        }
        // An empty path, as in a saved record without one, falls back to getPath.
        if (TextUtils.isEmpty(data.getDownloadPath())) {
            data.setDownloadPath(data.getPath());
        }
        downloading.add(packageName);
        // State 1 is set on the calling thread before the download starts, so the offer reads as
        // under way at once.
        data.setState(1);
        ThreadUtils.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(data);
                // Posted after all of the download's progress posts, so on the main thread the 100
                // percent update, which sets state 2, runs before this.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading.remove(packageName);
                        if (done) {
                            reportStep(data, "download");
                        } else {
                            // A failure resets state and progress and tells the listener 0, so the
                            // offer can be downloaded again.
                            data.setState(0);
                            data.setProgress(0f);
                            if (appStateListener != null) {
                                appStateListener.updateState(packageName, 0);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Runs on a background thread; true once the whole file is saved. */
    private boolean download(final WallDownloadData data) {
        File file = new File(data.getDownloadPath());
        // Bytes go to a .part file, and only a complete file is renamed into place, so the real
        // path never holds a cut-off download.
        File partial = new File(file.getPath() + ".part");
        try {
            Request request = new Request.Builder().url(data.getDownload_url()).build();
            try (Response response = client().newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body gives up before the partial file is created.
                if (!response.isSuccessful() || body == null) {
                    Logger.w(TAG, "download failed: " + response.code() + " " + data.getDownload_url());
                    return false;
                }
                // contentLength is -1 when the server sends none. Every percent then computes to
                // 0, so only that 0 and the final 100 are posted.
                long total = body.contentLength();
                long read = 0;
                int shown = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        // For example, 4,000 of 16,000 bytes gives 25. Percents below 100 are
                        // posted only when they change. 100 waits until the rename succeeds,
                        // because it also marks the offer downloaded.
                        int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        if (percent != shown && percent < 100) {
                            shown = percent;
                            postProgress(data, percent);
                        }
                    }
                }
            }
            // A failed rename becomes an IOException, so it gets the same cleanup as a network
            // error.
            if (!partial.renameTo(file)) {
                throw new IOException("cannot move " + partial + " to " + file);
            }
            postProgress(data, 100);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Logger.e(TAG, e);
            partial.delete();
            return false;
        }
    }

    private void postProgress(final WallDownloadData data, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                data.setProgress(percent);
                if (percent == 100) {
                    data.setState(2);
                }
                if (appStateListener != null) {
                    appStateListener.updateProgress(data.getAppPackName(), percent, data.getAdType());
                }
            }
        });
    }

    /**
     * Synchronized because downloads of several offers can reach it from different pool threads at
     * once. The single client, with 30 s connect and read timeouts, is then shared.
     */
    private synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public void deleteFile(WallDownloadData data) {
        // Uses the stored path, or getPath when none is stored, the same fallback as downloadApp.
        String path = TextUtils.isEmpty(data.getDownloadPath()) ? data.getPath() : data.getDownloadPath();
        File file = new File(path);
        // A path that is not an existing file is skipped quietly; only a failed delete is logged.
        if (file.isFile() && !file.delete()) {
            Logger.w(TAG, "cannot delete " + path);
        }
    }

    private void onPackageAdded(String packageName) {
        WallDownloadData data = getAdPackage(packageName);
        if (data == null) {
            return;
        }
        // The state never goes down here: an offer already at 3 or above keeps its value.
        if (data.getState() < 3) {
            data.setState(3);
        }
        // The install is reported whether or not the APK came through downloadApp.
        reportStep(data, "install");
        if (appStateListener != null) {
            appStateListener.updateState(packageName, 3);
        }
    }

    private void reportStep(WallDownloadData data, String step) {
        // Nothing is reported until init and its first fetch have set up the task manager and the
        // context.
        if (adTaskManager != null && context != null) {
            ThreadUtils.runOnAsyncThread(new ReportStepTask(adTaskManager, context, data.getAppAdId(), step));
        }
    }

    /**
     * Keeps the offers that were started and not yet rewarded (states 1 to 4), so that a later
     * init gives them back.
     */
    public void saveUnfinishData() {
        JSONArray array = new JSONArray();
        try {
            for (WallDownloadData data : downloadList) {
                // Only states 1 to 4 are kept. For example, of offers in states 0, 2 and 5, only
                // the state-2 offer is saved.
                if (data.getState() >= 1 && data.getState() <= 4) {
                    array.put(new JSONObject()
                            .put("adType", data.getAdType())
                            .put("state", data.getState())
                            .put("progress", data.getProgress())
                            .put("reward", data.getReward())
                            .put("appPackName", data.getAppPackName())
                            .put("appAdId", data.getAppAdId())
                            .put("appName", data.getAppName())
                            .put("appIcon", data.getAppIcon())
                            .put("size", data.getSize())
                            .put("download_url", data.getDownload_url())
                            .put("downloadPath", data.getDownloadPath()));
                }
            }
        } catch (JSONException e) {
            // A JSON error drops the whole save and leaves what was stored before unchanged.
            Logger.e(TAG, e);
            return;
        }
        AppPrefs.get().putString(KEY_UNFINISHED, array.toString());
    }

    /**
     * A download cut off by the end of the process starts again from 0, and so does a downloaded
     * offer whose file is gone.
     */
    private void restoreUnfinishData() {
        String saved = AppPrefs.get().getString(KEY_UNFINISHED, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                WallDownloadData data = new WallDownloadData();
                data.setAdType(item.optInt("adType"));
                // Missing numbers read as 0 through optInt and optDouble, so a record without a
                // state restores as not started.
                data.setState(item.optInt("state"));
                data.setProgress((float) item.optDouble("progress", 0));
                data.setReward(item.optString("reward", data.getReward()));
                data.setAppPackName(item.optString("appPackName"));
                data.setAppAdId(item.optString("appAdId"));
                data.setAppName(item.optString("appName"));
                data.setAppIcon(item.optString("appIcon"));
                data.setSize(item.optString("size"));
                data.setDownload_url(item.optString("download_url"));
                data.setDownloadPath(item.optString("downloadPath"));
                // && binds tighter than ||. State 1 always resets, since no download outlives the
                // process. State 2 resets only when its file is gone, and states 3 and 4 stay.
                if (data.getState() == 1 || data.getState() == 2 && !new File(data.getDownloadPath()).isFile()) {
                    data.setState(0);
                    data.setProgress(0f);
                }
                if (!downloadList.contains(data)) {
                    downloadList.add(data);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }
}
