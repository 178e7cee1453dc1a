/*
 * Answers whether each permission or system switch the call screen relies on is in place, one
 * method per item. Every call reads the live system state through the application context. Brand
 * checks decide which switches exist. For one brand, three switches are app-op codes read by
 * reflection. For two others, the auto-start answer is a stored flag. Everywhere else those checks
 * answer true. checkFakeDialerAvailable combines a stored user setting with checkDefaultDialer.
 */
package app.call.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 检查运行时权限与各项特殊权限的当前状态（每次调用都实时读取系统状态）
 */
public class PermissionChecker {
    private static final String TAG = "PermissionChecker";

    /**
     * MIUI's own app-ops codes for its extra switches: auto start, show when locked and starting
     * activities from the background.
     */
    private static final int MIUI_OP_AUTO_START = 10008;
    private static final int MIUI_OP_SHOW_WHEN_LOCKED = 10020;
    private static final int MIUI_OP_BACKGROUND_START_ACTIVITY = 10021;

    /**
     * Set by HuaweiAutoStartGuider once the startup manager opened: EMUI offers no way to read the
     * auto-start switch, so having been sent there counts as granted.
     */
    public static final String KEY_AUTO_START_GUIDED = "auto_start_guided";

    /**
     * Stateless, so one shared instance serves every caller; results are never cached.
     */
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker get() {
        return INSTANCE;
    }

    private static Context context() {
        return ContextUtils.getAppContext();
    }

    /**
     * Whether the app's own call screen may take over a call: 0 when it may, 1 when the user
     * turned "replace the system call screen" off in the settings, 2 when the app is not the
     * default dialer.
     */
    public static int checkFakeDialerAvailable() {
        // The setting is tested before the dialer role, so a user who turned the screen off gets 1
        // even when the app is also not the default dialer. An unset preference counts as on.
        if (!AppPrefs.get().getBoolean("faker_setting", true)) {
            return 1;
        }
        if (!get().checkDefaultDialer()) {
            return 2;
        }
        return 0;
    }

    /**
     * 悬浮窗
     */
    public boolean checkWindowManager() {
        // Before API 23 drawing overlays has no runtime switch, so it is reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context());
    }

    /**
     * 通知使用权
     */
    public boolean checkAccessNotification() {
        Context context = context();
        // The listed packages are those with an enabled notification listener; the app counts only
        // when its own package name is among them.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * 系统通知栏
     */
    public boolean checkShowNotification() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /**
     * 锁屏显示: a switch of MIUI only; other systems show over the lock screen without it.
     */
    public boolean checkShowWhenLocked() {
        // For any other brand the left side is already true, and the app-op is never read.
        return !isXiaomi() || isMiuiOpAllowed(MIUI_OP_SHOW_WHEN_LOCKED);
    }

    /**
     * 后台弹出界面: a switch of MIUI only.
     */
    public boolean checkBackgroundStartActivity() {
        return !isXiaomi() || isMiuiOpAllowed(MIUI_OP_BACKGROUND_START_ACTIVITY);
    }

    /**
     * 修改系统设置
     */
    public boolean checkWriteSettings() {
        // Before API 23 writing system settings needs no user grant, so this is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context());
    }

    /**
     * 自启动: MIUI keeps it as an app-op; EMUI hides it, so there it counts as granted once the
     * user was sent to the startup manager. Other systems have no such switch.
     */
    public boolean checkAutoStart() {
        if (isXiaomi()) {
            return isMiuiOpAllowed(MIUI_OP_AUTO_START);
        }
        if ("huawei".equals(brand()) || "honor".equals(brand())) {
            // An unset flag reads false, so until the flag is stored these brands report auto
            // start as off.
            return AppPrefs.get().getBoolean(KEY_AUTO_START_GUIDED, false);
        }
        // A brand without the switch cannot block auto start, so true.
        return true;
    }

    /**
     * Whether one of this app's accessibility services is switched on.
     */
    public boolean checkAccessibility() {
        Context context = context();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An unset or empty setting means no accessibility service is on at all.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        // The setting holds colon-separated component names of the form package/service. Matching
        // on the package plus the slash keeps a service whose package merely starts with the same
        // letters, such as com.ab beside com.a, from counting.
        for (String service : enabled.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为默认拨号应用
     */
    public boolean checkDefaultDialer() {
        // TelecomManager.getDefaultDialerPackage exists from API 23, so older systems always
        // report the app as not the default dialer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = context();
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // A null default-dialer package never equals the app's own name, so it yields false.
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    private static String brand() {
        // Lowercasing with a fixed locale keeps the comparison independent of the device's
        // language. A null brand becomes an empty string, which matches no brand.
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.CHINA);
    }

    private static boolean isXiaomi() {
        return "xiaomi".equals(brand());
    }

    /**
     * Reads one of MIUI's app-ops for this app through AppOpsManager.checkOpNoThrow(int, int,
     * String), which the SDK does not publish. When it can't be read the switch counts as off, so
     * the user is guided to it.
     */
    private static boolean isMiuiOpAllowed(int op) {
        Context context = context();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        try {
            // The method is looked up on every call. Any failure, from a missing method to the
            // invoked call throwing, ends in the catch and reads as off.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object mode = method.invoke(appOps, op, context.getApplicationInfo().uid, context.getPackageName());
            // Only MODE_ALLOWED counts. Ignored, errored or default modes, or a result that is not
            // an Integer, all mean off.
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}
