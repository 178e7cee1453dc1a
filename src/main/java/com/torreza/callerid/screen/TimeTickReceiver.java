/*
 * Counts how many consecutive minutes the process has stayed alive and sends the running count to
 * Firebase analytics every tenth minute. One shared receiver is registered on the application
 * context for the per-minute ACTION_TIME_TICK broadcast. Each tick's preference reads and writes
 * run on a background thread.
 */
package com.torreza.callerid.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.call.util.AnalyticsHelper;
import app.call.util.AppPrefs;
import app.call.util.LogUtils;
import app.call.util.PrefUtils2;
import app.call.util.StringUtils2;
import app.call.util.ThreadUtils;

public class TimeTickReceiver extends BroadcastReceiver {
    private static TimeTickReceiver instance = null;
    /**
     * Lazily creates the shared instance with double-checked locking; the public constructor still
     * lets other code create separate instances.
     */
    public static TimeTickReceiver getInstance() {
        if (instance == null) {
            synchronized (TimeTickReceiver.class) {
                if (instance == null) {
                    instance = new TimeTickReceiver();
                }
            }
        }
        return instance;
    }

    public TimeTickReceiver() {

    }

    public synchronized void registerReceiver(Context context) {
        if (context == null) {
            return;
        }
        instance = getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registers on the application context so the registration is not tied to a shorter-lived
        // Activity; TIME_TICK is only delivered to receivers registered in code.
        context.getApplicationContext().registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || StringUtils2.isEmpty(intent.getAction())) {
            return;
        }

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && context != null) {
            try {
                ThreadUtils.runOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        // 统计骑士的有效在线时长
                        long activeMinutes = AppPrefs.get().getLong("process_activie_times", 0L);
                        long lastTickTime = AppPrefs.get().getLong("process_restart_interval", 0L);
                        // A gap of five minutes or more since the last saved tick counts as
                        // downtime and restarts the count. For example, a tick 6 minutes after the
                        // previous one yields 1, while a tick 1 minute later turns 9 into 10 and
                        // triggers a report.
                        if (System.currentTimeMillis() - lastTickTime >= 5 * 60 * 1000) {
                            // 超过5分钟则不认为是有效的进程存活时长
                            activeMinutes = 0;
                        }
                        activeMinutes++;
                        if(activeMinutes%10==0){
                            LogUtils.i("TimeTick", "存活时长为:" + activeMinutes);
                            AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context,"knight_time", activeMinutes+"");
                        }
                        PrefUtils2.setCommonSP(context, "process_activie_times", activeMinutes);
                        // The timestamp is saved on every tick, so the next tick measures its gap
                        // from this one.
                        PrefUtils2.setCommonSP(context, "process_restart_interval", System.currentTimeMillis());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
