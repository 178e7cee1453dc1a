/*
 * Queries the platform about processes, usage statistics and installed packages. Usage access has
 * two checks: one tries a real usage query, the other reads the app op. getAppTotalFrontTime
 * relies on that access for any result other than 0.
 */
package app.call.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;
import java.util.Map;

public class AppUtils2 {

    /**
     * The name of the process with this pid, or null when it is not one of this app's.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list both lead to null.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            // Linear scan by pid; the first process with that pid wins.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * True when the app may read usage stats: the system then returns the last day's entries.
     */
    public static boolean canReadUsageStats(Context context) {
        // Usage stats arrived in API 21, so older versions report no access.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager == null ? null
                : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24L * 60 * 60 * 1000, now);
        return stats != null && !stats.isEmpty();
    }

    /**
     * True when the usage-stats app op is not allowed for this app: the user has not given it
     * usage access.
     */
    public static boolean hasNoUsageAccess(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT, which leaves the decision to the usage-stats permission, also counts as no
        // access here; a missing AppOpsManager gives false.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Milliseconds the package has spent in front from sinceMillis until now; 0 without usage
     * access.
     */
    public static long getAppTotalFrontTime(String packageName, long sinceMillis) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0L;
        }
        UsageStatsManager manager = (UsageStatsManager) ContextUtils.getAppContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return 0L;
        }
        // Aggregates the stats per package from sinceMillis to now; a package with no entry gives
        // 0.
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(sinceMillis, System.currentTimeMillis());
        UsageStats app = stats == null ? null : stats.get(packageName);
        return app == null ? 0L : app.getTotalTimeInForeground();
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is absent, or hidden
            // from this app by Android 11 package visibility rules.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
