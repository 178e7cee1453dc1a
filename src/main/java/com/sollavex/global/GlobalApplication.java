/*
 * Sets up the process-wide application object. onCreate stores the single instance for get(),
 * opens the local database session, then configures crash reporting, analytics and user feedback,
 * and only after all of these sets initialized. Other code reaches the shared DAO session and the
 * in-memory list of top apps through this instance, so get() must not be called before onCreate
 * has run.
 */
package com.sollavex.global;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.billion.yishow.R;
import com.sollavex.global.topapp.AppTopData;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.call.util.AnalyticsSdk;
import app.call.util.AppConfig;
import app.call.util.AppUtils2;
import app.call.util.DaoMaster;
import app.call.util.DaoSession;
import app.call.util.VideoOpenHelper;

public class GlobalApplication extends Application {
    private static GlobalApplication instance;
    protected final String className = this.getClass().getSimpleName();

    private DaoSession daoSession;
    public boolean initialized = false;

    public ArrayList<String> pendingNames = new ArrayList<String>();
    public ArrayList<AppTopData> topApps = new ArrayList<AppTopData>();

    /**
     * Throws instead of returning null when onCreate has not yet assigned the instance, so callers
     * never receive a null application.
     */
    public static synchronized GlobalApplication get() {
        if (instance == null) {
            throw new RuntimeException("GlobalApplication is null or dead.");
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so code reached from those steps can already call get().
        instance = this;

        initDao();

        initCrashReport();

        initAnalytics();
        initFeedback();

        initialized = true;
    }

    private void initFeedback() {
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
        FeedbackAPI.setBackIcon(R.drawable.icon_back);
    }

    private void initCrashReport() {
        String processName = AppUtils2.getProcessName(this, android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("meizu");
        // Uploads are enabled only in the main process, whose name equals the package name, or
        // when the process name could not be found.
        strategy.setUploadProcess(processName == null || processName.equals(getPackageName()));
        // The debug app id and debug logging follow AppConfig.inDebugMode(); otherwise the release
        // id is used with debug output off.
        if (AppConfig.inDebugMode() || "dev".equals("meizu") || "leak".equals("meizu") || "public_".equals("meizu")) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_DEBUG_APP_ID", AppConfig.inDebugMode(), strategy);
        } else {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        }
    }

    private void initDao() {
        VideoOpenHelper helper = new VideoOpenHelper(this, "lecall.db");
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        // IdentityScopeType.None makes the session keep no cache of loaded entities, so each query
        // builds fresh objects.
        daoSession = daoMaster.newSession(IdentityScopeType.None);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Nullable
    public AppTopData getTopApp(@NotNull String packageName) {
        for (AppTopData app : topApps) {
            if (app.getPackegeName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    private void initAnalytics() {
        AnalyticsSdk.debugMode = AppConfig.inDebugMode();
        AnalyticsSdk.init(this, "YOUR_ANALYTICS_APP_KEY", "meizu");
        AnalyticsSdk.setReportUncaughtExceptions(true);
    }

}
