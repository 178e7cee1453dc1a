/*
 * Sets the static app reference, optionally points crash reports at another server, then runs
 * GlobalApplication's set-up. After that it creates AppStateManager, initialises TtAdSdkManager,
 * and registers TimeTickReceiver, FakerCallReceiver and CallAdLoadReceiver for the life of the
 * process.
 */
package com.torreza.callerid;

import android.content.ClipboardManager;
import android.content.Context;

import com.sollavex.global.GlobalApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.torreza.callerid.callad.CallAdLoadReceiver;
import com.torreza.callerid.screen.TimeTickReceiver;

import app.call.util.AppStateManager;
import app.call.util.TtAdSdkManager;

/**
 * The application of the app (named in the manifest): GlobalApplication's set-up, then the parts
 * that run for the whole process.
 */
public class BaseApplication extends GlobalApplication {

    private static BaseApplication app;

    /**
     * Null until the application is created.
     */
    public static Context getAppContext() {
        return app;
    }

    public static ClipboardManager getClipboardManager() {
        // Throws NullPointerException when called before onCreate, since app is still null then.
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onCreate() {
        // Assigned first, so everything below, including the superclass set-up, can already use
        // getAppContext.
        app = this;
        // The crash reports go to Bugly's own server unless this setting names another (tests and
        // the start command point it at this machine).
        String crashReportServer = System.getProperty("yishow.bugly.url");
        // With the property unset, nothing is changed and the default server stays.
        if (crashReportServer != null) {
            // Set before super.onCreate, so the address is in place before the superclass set-up
            // runs.
            CrashReport.setServerUrl(crashReportServer);
        }
        super.onCreate();
        new AppStateManager(this);
        TtAdSdkManager.init(this);
        TimeTickReceiver.getInstance().registerReceiver(this);
        com.eltaria.FakerCallReceiver.registerReceiver(this);
        CallAdLoadReceiver.getInstance().registerReceiver(this);
    }
}
